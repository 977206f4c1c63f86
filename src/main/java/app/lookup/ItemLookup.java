package app.lookup;

/**
 * 이름으로 항목을 조회하는 간단한 인터페이스
 */
public interface ItemLookup {
    /**
     * 이름으로 명명된 항목을 조회합니다
     */
    NamedItem find(String name);
}
