/*
 * Numbers incident photo types from 1 to 29 in declaration order, so each value is the ordinal
 * plus one.
 */
package com.evvivan.ruc.driverinsight.dbobject;

public enum IncidentTypeEnum {

	INCIDENT_PIC_TYPE_DS(1),
	INCIDENT_PIC_TYPE_F(2),
	INCIDENT_PIC_TYPE_PS(3),
	INCIDENT_PIC_TYPE_R(4),
	INCIDENT_PIC_TYPE_D1(5),
	INCIDENT_PIC_TYPE_D2(6),
	INCIDENT_PIC_TYPE_D3(7),
	INCIDENT_PIC_TYPE_D4(8),
	INCIDENT_PIC_TYPE_D5(9),
	INCIDENT_PIC_TYPE_D6(10),
	INCIDENT_PIC_TYPE_D7(11),
	INCIDENT_PIC_TYPE_D8(12),
	INCIDENT_PIC_TYPE_D9(13),
	INCIDENT_PIC_TYPE_D10(14),
	INCIDENT_PIC_TYPE_D11(15),
	INCIDENT_PIC_TYPE_D12(16),
	INCIDENT_PIC_TYPE_D13(17),
	INCIDENT_PIC_TYPE_D14(18),
	INCIDENT_PIC_TYPE_D15(19),
	INCIDENT_PIC_TYPE_D16(20),
	INCIDENT_PIC_TYPE_D17(21),
	INCIDENT_PIC_TYPE_D18(22),
	INCIDENT_PIC_TYPE_D19(23),
	INCIDENT_PIC_TYPE_D20(24),
	INCIDENT_PIC_TYPE_D21(25),
	INCIDENT_PIC_TYPE_D22(26),
	INCIDENT_PIC_TYPE_D23(27),
	INCIDENT_PIC_TYPE_D24(28),
	INCIDENT_PIC_TYPE_D25(29);

	/**
	 * getValue returns this code: INCIDENT_PIC_TYPE_DS gives 1 and INCIDENT_PIC_TYPE_D1 gives 5.
	 * No lookup from a code back to a constant is declared here.
	 */
	private final int value;

	private IncidentTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
