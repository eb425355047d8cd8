package jp.co.torsavex.enums;

/**
 * アルバムの種類
 */
public enum AlbumListKindEnum {
    /** アルバム一階層目 */
    ONE,
    /** アルバム二階層目 */
    SECOND,
    /** おたよりすべて */
    ALL,
    /** 園児ズーム */
    PUPIL,
    /** クリップ */
    CLIP
}
