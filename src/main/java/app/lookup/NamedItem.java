package app.lookup;

/**
 * 이름 문자열을 반환하는 간단한 인터페이스
 */
public interface NamedItem {
    /**
     * ItemLookup.find returns items of this type, looked up by name.
     */
    String getName();
}
