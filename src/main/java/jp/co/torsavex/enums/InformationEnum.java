package jp.co.torsavex.enums;

/**
 * インフォメーションの種類
 */
public enum InformationEnum {
    /**
     * 通常の情報
     */
    NORMAL,
    /**
     * 参加情報
     */
    ATTEND,
    /**
     * 運用情報
     */
    INFORMATION,
    /**
     * PDF
     */
    PDF
}
