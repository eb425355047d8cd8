/*
 * Maps the values of five menu enums to new fragment instances, each built by that fragment
 * class's builder().build(). Each method is a single switch with one branch per handled value and
 * a default fallback. Every call returns a fresh fragment, so callers never share an instance
 * between calls. A null enum argument throws NullPointerException in the switch.
 */
package jp.co.torsavex.util;

import jp.co.torsavex.enums.AlbumEnum;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.MyPageEnum;
import jp.co.torsavex.fragment.AbsenceContactFragment_;
import jp.co.torsavex.fragment.AlbumFragment_;
import jp.co.torsavex.fragment.BasisFragment;
import jp.co.torsavex.fragment.CartFragment_;
import jp.co.torsavex.fragment.ChildSelectFragment_;
import jp.co.torsavex.fragment.ContactFragment_;
import jp.co.torsavex.fragment.ContactListFragment_;
import jp.co.torsavex.fragment.ContactRecordFragment_;
import jp.co.torsavex.fragment.ContactUsFragment_;
import jp.co.torsavex.fragment.CureProofFragment_;
import jp.co.torsavex.fragment.DetailFragment_;
import jp.co.torsavex.fragment.EventScheduleFragment_;
import jp.co.torsavex.fragment.ExtensionFragment_;
import jp.co.torsavex.fragment.HomeFragment_;
import jp.co.torsavex.fragment.LateFragment_;
import jp.co.torsavex.fragment.LunchMenuFragment_;
import jp.co.torsavex.fragment.MyPageEditFragment_;
import jp.co.torsavex.fragment.MyPageFragment_;
import jp.co.torsavex.fragment.NoticeFragment_;
import jp.co.torsavex.fragment.PhotoDownloadFragment_;
import jp.co.torsavex.fragment.PhotoListFragment_;
import jp.co.torsavex.fragment.SettingFragment_;
import jp.co.torsavex.fragment.SettingMailAddles_;
import jp.co.torsavex.fragment.SettingPassWord_;
import jp.co.torsavex.fragment.StampFragment_;
import jp.co.torsavex.fragment.TermsOfServiceFragment_;
import jp.co.torsavex.fragment.TouenKouenReservationListFragment_;
import jp.co.torsavex.fragment.TransfereeFragment_;

/**
 * うちのこ用
 */
public class FragmentManagerUtil {

    /**
     * Returns a fragment for a global menu entry. HOME and any value not listed below both give
     * HomeFragment_.
     */
    public static BasisFragment getGlobal(GlobalMenuEnum menuEnum) {
        BasisFragment ret = null;
        switch (menuEnum) {
            case HOME:
                ret = HomeFragment_.builder().build();
                break;
            case NOTICE:
                ret = NoticeFragment_.builder().build();
                break;
            case CONTACT:
                ret = ContactFragment_.builder().build();
                break;
            // MY_PAGE opens the child selection screen, not MyPageFragment_. getMyPage gives the
            // same result for CHILD_SELECT and for its default.
            case MY_PAGE:
                ret = ChildSelectFragment_.builder().build();
                break;
            case DETAIL:
                ret = DetailFragment_.builder().build();
                break;
            // CONTACT_LIST gives the same fragment type as getContact's CONTACT_LIST.
            case CONTACT_LIST:
                ret = ContactListFragment_.builder().build();
                break;
            default:
                ret = HomeFragment_.builder().build();
        }
        return ret;
    }

    /**
     * Returns a fragment for an album menu entry. ALBUM, ALBUM_2ND_LEVEL and any value not listed
     * all give AlbumFragment_, so the returned fragment's type does not tell these apart.
     */
    public static BasisFragment getAlbum(AlbumEnum albumEnum) {
        BasisFragment ret = null;
        switch (albumEnum) {
            case ALBUM:
                ret = AlbumFragment_.builder().build();
                break;

            case CART:
                ret = CartFragment_.builder().build();
                break;
            case ALBUM_2ND_LEVEL:
                ret = AlbumFragment_.builder().build();
                break;
            default:
                ret = AlbumFragment_.builder().build();
        }
        return ret;
    }

    /**
     * Returns a fragment for a contact menu entry. CONTACT and any value not listed both give
     * ContactFragment_, the same type getGlobal returns for its CONTACT.
     */
    public static BasisFragment getContact(ContactEnum contactEnum) {
        BasisFragment ret = null;
        switch (contactEnum) {
            case CONTACT:
                ret = ContactFragment_.builder().build();
                break;
            case CONTACT_LIST:
                ret = ContactListFragment_.builder().build();
                break;
            // CONTACT_REGISTRATION maps to ContactRecordFragment_; the enum name and the fragment
            // name differ.
            case CONTACT_REGISTRATION:
                ret = ContactRecordFragment_.builder().build();
                break;
            case ABSENCE_CONTACT:
                ret = AbsenceContactFragment_.builder().build();
                break;
            case LATE:
                ret = LateFragment_.builder().build();
                break;
            case EXTENSION:
                ret = ExtensionFragment_.builder().build();
                break;
            case TRANSFEREE:
                ret = TransfereeFragment_.builder().build();
                break;
            default:
                ret = ContactFragment_.builder().build();
        }
        return ret;
    }

    /**
     * Returns a fragment for a my-page entry. Values other than MY_PAGE and MY_PAGE_EDIT fall back
     * to the child selection screen.
     */
    public static BasisFragment getMyPage(MyPageEnum myPageEnum) {
        BasisFragment ret = null;
        switch (myPageEnum) {
            case MY_PAGE:
                ret = MyPageFragment_.builder().build();
                break;
            case CHILD_SELECT:
                ret = ChildSelectFragment_.builder().build();
                break;
            case MY_PAGE_EDIT:
                ret = MyPageEditFragment_.builder().build();
                break;
            default:
                ret = ChildSelectFragment_.builder().build();
        }
        return ret;
    }

    /**
     * Returns a fragment for a detail entry. Its fallback is LunchMenuFragment_, not
     * DetailFragment_, so a value not listed below opens the lunch menu.
     */
    public static BasisFragment getDetail(DetailEnum detailEnum) {
        BasisFragment ret = null;
        switch (detailEnum) {
            case DETAIL:
                ret = DetailFragment_.builder().build();
                break;
            case LUNCH_MENU:
                ret = LunchMenuFragment_.builder().build();
                break;
            // Gives the same AlbumFragment_ type as getAlbum's ALBUM.
            case ALBUM:
                ret = AlbumFragment_.builder().build();
                break;
            case PHOTO_LIST:
                ret = PhotoListFragment_.builder().build();
                break;
            case PHOTO_DOWNLOAD:
                ret = PhotoDownloadFragment_.builder().build();
                break;
            case CONTACT_US:
                ret = ContactUsFragment_.builder().build();
                break;
            case TERMS_OF_SERVICE:
                ret = TermsOfServiceFragment_.builder().build();
                break;
            case SETTING:
                ret = SettingFragment_.builder().build();
                break;
            case SETTING_MAIL_ADDLES:
                ret = SettingMailAddles_.builder().build();
                break;
            case SETTING_PASS_WORD:
                ret = SettingPassWord_.builder().build();
                break;
            case EVENT_SCHEDULE:
                ret = EventScheduleFragment_.builder().build();
                break;
            case CURE_PROOF:
                ret = CureProofFragment_.builder().build();
                break;
            case STAMP:
                ret = StampFragment_.builder().build();
                break;
            // The braces around this case only create a block scope; the break inside still leaves
            // the switch.
            case TOUEN_KOUEN_RESERVATION_LIST:{
                ret = TouenKouenReservationListFragment_.builder().build();
                break;
            }
            default:
                ret = LunchMenuFragment_.builder().build();
        }
        return ret;
    }


}
