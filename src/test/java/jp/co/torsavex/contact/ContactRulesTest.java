/*
 * Checks, without any screen, how ContactData turns server JSON into the values the contact-book
 * screens show: whether a day has an entry, its draft or sent status and id, the labels for
 * condition codes, temperatures and nap time, and the kind and relation of a family message. Each
 * test builds ContactData straight from a JSON literal, with the application context used for
 * string lookups.
 */
package jp.co.torsavex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.ContactData;
import jp.co.torsavex.enums.ContactEnum;
import jp.co.torsavex.enums.ContactKindEnum;

/** 連絡帳(C1, C4, C5, C9)が頼る規則: 記入の有無と下書き/送信、サーバーの番号から表示名へ */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    /**
     * Real application resources, so the expected labels come from the same strings ContactData
     * reads.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    private ContactData day(String json) throws Exception {
        // Builds a one-day record in CONTACT mode; callers pass only the keys the branch under
        // test needs.
        return new ContactData(mContext, 0, new JSONObject(json), ContactEnum.CONTACT);
    }

    private ContactData message(String kind, String relation) throws Exception {
        // Builds a family message in MAX mode with every other field blank or fixed, so only the
        // kind and relation differ between calls.
        return new ContactData(mContext, 0, new JSONObject("{MESSAGE_REPLY_NAME:'', PICKUP_USER_NAME:'', MESSAGE_DATE:'2026-04-01 07:00:00',"
                + "MESSAGE_KIND:'" + kind + "', SCHEDULE_TIME:'08:05:00', FAMIRY_CONV:'', RELATION_ID:'" + relation + "', USER_IMAGE_URL:'NoData',"
                + "SYMP_DIARRHEA:'', SYMP_VOMITING:'', INFECTION:'', INFECTION_NEED_CERT:'', REPLY:'0', STAFF_NAME:''}"), ContactEnum.MAX);
    }

    /** C5: 記入なし(CONTACT_DATA false)は送信でも下書きでもなく id -1、状態 1 は下書き、2 は送信済み */
    @Test
    public void entryPresenceAndDraftOrSentStatus() throws Exception {
        ContactData none = day("{CONTACT_DATA:false, CONTACT_FROM:''}");
        assertFalse(none.isSend());
        assertFalse(none.isReply());
        assertEquals("-1", none.getContactId());
        // The shared prefix ends inside the CONTACT_TO_STATUS value, so appending 1'} or 2'}
        // completes the JSON with that status.
        String entry = "{CONTACT_DATA:true, CONTACT_DETAIL_ID:'7', CONTACT_TO_TIME:'07:40:00', CONTACT_TO:'a', USER_IMAGE_URL:'NoData',"
                + "TEMPERTURE:'', CONDITIONS:'1', APPETITE:'2', SLEEP:'3', OUTDOOR:'2', CONTACT_FROM:'', CONTACT_TO_STATUS:'";
        ContactData draft = day(entry + "1'}");
        assertTrue(draft.isSend());
        assertEquals("1", draft.getContactToStatus());
        assertEquals("7", draft.getContactId());
        // The same entry with status 2 keeps its status as a string.
        assertEquals("2", day(entry + "2'}").getContactToStatus());
    }

    /** C1: 体調・食事・睡眠 1〜3、外遊び 1〜2、おむつ 0〜1 は表示名、それ以外はハイフン。空の体温は未記入 */
    @Test
    public void conditionCodesBecomeLabels() throws Exception {
        // staff ends inside the DIAPER value; each caller appends its diaper code and the closing
        // text. THERMOMETRY 36.8 and SLEEP_TIME 01:05:00 give the staff-side temperature and a nap
        // of 1 hour 5 minutes.
        String staff = ", CONTACT_FROM:'ok', STAFF_NAME:'', THERMOMETRY:'36.8', SLEEP_TIME:'01:05:00', TOILET:'2', MILK:'', MILK_CNT:'0', DIAPER:'";
        ContactData known = day("{CONTACT_DATA:true, CONTACT_TO_STATUS:'2', CONTACT_DETAIL_ID:'7', CONTACT_TO_TIME:'07:40:00', CONTACT_TO:'a',"
                + "USER_IMAGE_URL:'NoData', TEMPERTURE:'', CONDITIONS:'1', APPETITE:'2', SLEEP:'3', OUTDOOR:'2'" + staff + "1', STAFF_IMAGE_URL:''}");
        assertEquals(mContext.getString(R.string.good), known.getCondition());
        assertEquals(mContext.getString(R.string.usually), known.getAppetite());
        assertEquals(mContext.getString(R.string.bad), known.getSleep());
        assertEquals(mContext.getString(R.string.no), known.getOutdoor());
        // An empty TEMPERTURE shows the default-temperature label rather than a bare unit.
        assertEquals(mContext.getString(R.string.default_temperature), known.getTemperature());
        assertEquals(mContext.getString(R.string.need), known.getDiapers());
        assertEquals("36.8℃", known.getThermometry());
        // 01:05:00 becomes hours 1 and minutes 5 in time_minute_format; the seconds are dropped.
        assertEquals(mContext.getString(R.string.time_minute_format, 1, 5), known.getSleepTime());
        // Each code sits just outside its range: condition 0 below 1, appetite 4 and sleep 9 above
        // 3, outdoor 3 above 2, and diaper 2 above 1.
        ContactData unknown = day("{CONTACT_DATA:true, CONTACT_TO_STATUS:'2', CONTACT_DETAIL_ID:'7', CONTACT_TO_TIME:'07:40:00', CONTACT_TO:'a',"
                + "USER_IMAGE_URL:'NoData', TEMPERTURE:'36.5', CONDITIONS:'0', APPETITE:'4', SLEEP:'9', OUTDOOR:'3'" + staff + "2', STAFF_IMAGE_URL:''}");
        String hyphen = mContext.getString(R.string.hyphen);
        assertEquals(hyphen, unknown.getCondition());
        assertEquals(hyphen, unknown.getAppetite());
        assertEquals(hyphen, unknown.getSleep());
        assertEquals(hyphen, unknown.getOutdoor());
        assertEquals(hyphen, unknown.getDiapers());
        // A non-empty temperature is shown with ℃ appended.
        assertEquals("36.5℃", unknown.getTemperature());
    }

    /** C9: 伝達の種類 1〜5(知らない番号は欠席)、続柄の番号は relation_list の名前(5 などはその他) */
    @Test
    public void messageKindsAndRelationsBecomeLabels() throws Exception {
        // Ordered so index k-1 holds the kind expected for code k.
        ContactKindEnum[] kinds = {ContactKindEnum.ABSENCE, ContactKindEnum.PROBLEM, ContactKindEnum.LATE,
                ContactKindEnum.EXTEND, ContactKindEnum.PICKUP};
        for (int k = 1; k <= 5; k++) {
            assertEquals(kinds[k - 1], message(String.valueOf(k), "1").getContactKindEnum());
        }
        // An unknown code, 9 here, falls back to ABSENCE.
        assertEquals(ContactKindEnum.ABSENCE, message("9", "1").getContactKindEnum());
        String[] relations = mContext.getResources().getStringArray(R.array.relation_list);
        // Pairs of server relation id and relation_list index: ids 1 to 4 map to 0 to 3, ids 7 to
        // 10 map to 4 to 7, and both 5 and 0 map to index 8; id 6 is not checked.
        int[][] idToIndex = {{1, 0}, {2, 1}, {3, 2}, {4, 3}, {5, 8}, {7, 4}, {8, 5}, {9, 6}, {10, 7}, {0, 8}};
        for (int[] pair : idToIndex) {
            // Every message here uses kind 5, whose relation the test expects back from
            // getFamilyMessage.
            assertEquals(relations[pair[1]], message("5", String.valueOf(pair[0])).getFamilyMessage());
        }
    }
}
