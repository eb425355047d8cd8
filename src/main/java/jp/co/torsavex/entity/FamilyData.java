/*
 * Holds one family contact and converts it between server JSON, spinner positions, resource labels
 * and a byte request body built with ByteConnectionApi. The JSON constructors read the keys named
 * by the public constants, and static helpers turn relation, permission and pickup codes into
 * labels from resource string arrays. Relation IDs on the wire are the relation constants plus
 * one, so setRelation and both spinner mappings add one before matching. getFamilyDataBytes reads
 * values back through the getters, so a contact built from JSON or from the seven-argument
 * constructor can be sent directly.
 */
package jp.co.torsavex.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ByteConnectionApi;
import jp.co.torsavex.preferences.Preference_;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class FamilyData implements Serializable
{
    public static final String USER_ID       = "USER_ID";
    public static final String NAME          = "NAME";
    public static final String PERMISSION    = "PERMISSION";
    public static final String IMAGE_URL     = "IMAGE_URL";
    private static final int   PHOTO_ONLY    = 1;
    private static final int   YES           = 0;
    private static final int   NO            = 1;
    /**
     * String fields start as "NoData" and numbers at 0, and they keep those values whenever a JSON
     * key is missing or fails to parse, because the constructors only log the exception.
     */
    private int                mIndex        = 0;
    private String             mName         = "NoData";
    private String             mPhone        = "NoData";
    private String             mMail         = "NoData";
    private String             mIcon         = "NoData";
    private String             mUserId       = "NoData";
    private String             mRelation     = "NoData";
    private int                mPermission   = 0;
    private int                mRelationId   = 0;
    private boolean            mPickup       = true;
    public static final String TEL           = "TEL";
    public static final String FAMILY        = "FAMIRY";
    public static final String PICKUP        = "PICKUP";
    public static final String RELATION_ID   = "RELATION_ID";
    public static final String EMAIL         = "EMAIL";
    public static final String PUPIL_IMAGE   = "pupil_image";
    public static final String ACTION        = "ACTION";
    public static final String BIRTHDAY      = "BIRTHDAY";
    public static final String GENDER        = "GENDER";
    public static final String ADD_EMAIL     = "ADD_EMAIL";
    private static final int   ALL           = 0;
    // 続柄ID
    public static final int    MOTHER        = 0;
    public static final int    FATHER        = 1;
    public static final int    GRAND_FATHER  = 2;
    public static final int    GRAND_MOTHER  = 3;
    public static final int    UNCLE         = 6;
    public static final int    AUNT          = 7;
    public static final int    BROTHER       = 8;
    public static final int    SISTER        = 9;
    /**
     * OTHER is returned as 99 itself, not plus one, by getRelationBySpinnerPosition; setRelation
     * sends 99 to its fallback label.
     */
    public static final int    OTHER         = 99;
    
    public FamilyData()
    {
    }
    
    /**
     * JSONから連絡先を生成する（インデックス付き）
     * 
     * @param index
     * @param obj
     */
    public FamilyData(final int index, final JSONObject obj, final Context context)
    {
        mIndex = index;
        try
        {
            // Keys are read in this order and the first missing key or bad number stops the rest.
            // For example, a non-numeric PERMISSION leaves permission, icon, relation, phone and
            // mail at their initial values.
            mName = obj.getString(NAME);
            // Pickup is true only for the exact string "1"; getFamilyDataBytes sends "2" for
            // false, which reads back as false.
            mPickup = obj.getString(PICKUP).equals("1");
            mUserId = obj.getString(USER_ID);
            mPermission = Integer.parseInt(obj.getString(PERMISSION), 10);
            mIcon = obj.getString(IMAGE_URL);
            // RELATION_ID is parsed twice: once to look up the label through setRelation and once
            // for the stored ID. The Context is needed only for this lookup.
            mRelation = FamilyData.setRelation(context, Integer.parseInt(obj.getString(RELATION_ID), 10));
            mRelationId = Integer.parseInt(obj.getString(RELATION_ID), 10);
            mPhone = obj.getString(TEL);
            mMail = obj.getString(EMAIL);
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a contact from form values. The relation label and icon stay "NoData" and the index
     * stays 0.
     */
    public FamilyData(final String userID, final String name, final String phone, final String mail,
            final int relationId, final boolean pickup, final int permission)
    {
        mUserId = userID;
        mName = name;
        mPickup = pickup;
        mPermission = permission;
        mRelationId = relationId;
        mPhone = phone;
        mMail = mail;
    }
    
    /**
     * JSONから連絡先を生成する
     * 
     * @param obj
     */
    public FamilyData(final JSONObject obj, final Context context)
    {
        try
        {
            mName = obj.getString(NAME);
            mPickup = obj.getString(PICKUP).equals("1");
            mUserId = obj.getString(USER_ID);
            mPermission = Integer.parseInt(obj.getString(PERMISSION), 10);
            mRelation = FamilyData.setRelation(context, Integer.parseInt(obj.getString(RELATION_ID), 10));
            mRelationId = Integer.parseInt(obj.getString(RELATION_ID), 10);
            mPhone = obj.getString(TEL);
            mMail = obj.getString(EMAIL);
            // Reads the same keys as the indexed constructor, but IMAGE_URL comes last here. A
            // failure on any earlier key therefore also leaves the icon at "NoData".
            mIcon = obj.getString(IMAGE_URL);
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.e("JSONException", e.toString());
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 続柄設定
     * 
     * @param context
     * @param setIndex 続柄ID
     * @return 続柄名
     */
    public static String setRelation(final Context context, final int setIndex)
    {
        // The array needs at least nine entries, because index 8 is the fallback label.
        final String[] relation = context.getResources().getStringArray(R.array.relation_list);
        String str = relation[8];
        
        // Cases compare against constant plus one. For example, ID 1 gives relation[0] and ID 7
        // (UNCLE + 1) gives relation[4]. IDs 5, 6, 11 to 13, OTHER (99) and any other value all
        // give relation[8].
        switch (setIndex)
        {
        case MOTHER + 1:
            str = relation[0];
            break;
        case FATHER + 1:
            str = relation[1];
            break;
        case GRAND_FATHER + 1:
            str = relation[2];
            break;
        case GRAND_MOTHER + 1:
            str = relation[3];
            break;
        case 5:
            str = relation[8];
            break;
        case 6:
            str = relation[8];
            break;
        case UNCLE + 1:
            str = relation[4];
            break;
        case AUNT + 1:
            str = relation[5];
            break;
        case BROTHER + 1:
            str = relation[6];
            break;
        case SISTER + 1:
            str = relation[7];
            break;
        case 11:
            str = relation[8];
            break;
        case 12:
            str = relation[8];
            break;
        case 13:
            str = relation[8];
            break;
        default:
            str = relation[8];
            break;
        }
        return str;
    }
    
    public static String getPermissionName(final Context context, final int setIndex)
    {
        // Code 2 gives the second label; code 1 and every other value, including 0, give the
        // first.
        final String[] permission = context.getResources().getStringArray(R.array.permission_list);
        String str = permission[0];
        switch (setIndex)
        {
        case 1:
            str = permission[0];
            break;
        case 2:
            str = permission[1];
            break;
        default:
            str = permission[0];
            break;
        }
        return str;
    }
    
    public static String getPickupName(final Context context, final boolean pickup)
    {
        // True picks pickupList[0] and false picks pickupList[1], the same order getPickupPosition
        // uses for positions.
        final String[] pickupList = context.getResources().getStringArray(R.array.pickup_list);
        String str;
        if (pickup)
        {
            str = pickupList[0];
        } else
        {
            str = pickupList[1];
        }
        return str;
    }
    
    public int getIndex()
    {
        return mIndex;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public String getPhone()
    {
        return mPhone;
    }
    
    public String getMail()
    {
        return mMail;
    }
    
    public String getIcon()
    {
        return mIcon;
    }
    
    public String getUserId()
    {
        return mUserId;
    }
    
    public String getRelation()
    {
        return mRelation;
    }
    
    public int getRelationId()
    {
        return mRelationId;
    }
    
    public int getPermission()
    {
        return mPermission;
    }
    
    public boolean isPickup()
    {
        return mPickup;
    }
    
    /**
     * Writes one text part per field, in a fixed order, to an in-memory stream, then an optional
     * image part and the closing boundary, and returns the bytes. It returns null if any write
     * throws IOException. The login mail and both authentication codes come from the preferences,
     * not from familyData.
     */
    public static byte[] getFamilyDataBytes(final String action, final String birthday,
            final FamilyData familyData, final Preference_ pref, final Bitmap bitmap)
    {
        byte[] result = null;
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            os.write(ByteConnectionApi.getTextByte("EMAIL", pref.loginMailAddles().get()));
            os.write(ByteConnectionApi.getTextByte("AUTH1",
                    pref.authenticationCodeNumber1().get()));
            os.write(ByteConnectionApi.getTextByte("AUTH2",
                    pref.authenticationCodeNumber2().get()));
            os.write(ByteConnectionApi.getTextByte(ADD_EMAIL, familyData.getMail()));
            os.write(ByteConnectionApi.getTextByte(ACTION, action));
            os.write(ByteConnectionApi.getTextByte(NAME, familyData.getName()));
            os.write(ByteConnectionApi.getTextByte(BIRTHDAY, birthday));
            // Gender is always sent as "0"; FamilyData holds no gender field.
            os.write(ByteConnectionApi.getTextByte(GENDER, "0"));
            os.write(ByteConnectionApi.getTextByte(RELATION_ID,
                    String.valueOf(familyData.getRelationId())));
            os.write(ByteConnectionApi.getTextByte(TEL, familyData.getPhone()));
            os.write(ByteConnectionApi.getTextByte(PERMISSION,
                    String.valueOf(familyData.getPermission())));
            // Pickup goes out as "1" or "2", while the JSON constructors treat only "1" as true.
            os.write(ByteConnectionApi.getTextByte(PICKUP,
                    (familyData.isPickup()) ? "1" : "2"));
            // USER_ID is added only when action is "2". Action must be non-null, since equals is
            // called on it.
            if (action.equals("2"))
            {
                os.write(ByteConnectionApi.getTextByte(USER_ID, familyData.getUserId()));
            }
            if (bitmap != null)
            {
                // The contact's phone number is passed along with the image to getImageByte.
                os.write(ByteConnectionApi.getImageByte(bitmap, PUPIL_IMAGE, familyData.getPhone()));
            }
            // The boundary is written after all parts, including the optional image.
            os.write(ByteConnectionApi.getBoundary());
            result = os.toByteArray();
            os.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                // Closing a ByteArrayOutputStream has no effect on its contents, so this second
                // close after the one above is harmless.
                os.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Code 1 (NO) gives position 1, while 0 (YES) and any other value give position 0.
     */
    public static int getPermissionPosition(final int permission)
    {
        switch (permission)
        {
        case NO:
            return NO;
            
        case YES:
            return YES;
            
        default:
            return YES;
        }
    }
    
    public static int getPickupPosition(final boolean pickup)
    {
        return pickup ? YES : NO;
    }
    
    /**
     * Positions 0 to 7 give wire IDs 1, 2, 3, 4, 7, 8, 9 and 10, skipping 5 and 6. Any other
     * position gives OTHER (99).
     */
    public static int getRelationBySpinnerPosition(final int position)
    {
        switch (position)
        {
        case 0:
            return MOTHER + 1;
        case 1:
            return FATHER + 1;
        case 2:
            return GRAND_FATHER + 1;
        case 3:
            return GRAND_MOTHER + 1;
        case 4:
            return UNCLE + 1;
        case 5:
            return AUNT + 1;
        case 6:
            return BROTHER + 1;
        case 7:
            return SISTER + 1;
        default:
            return OTHER;
        }
    }
    
    /**
     * Reverses getRelationBySpinnerPosition. For example, ID 7 (UNCLE + 1) gives position 4, while
     * OTHER, 5, 6 or any unmatched ID gives position 8.
     */
    public static int getRelationSpinnerPosition(final int relationId)
    {
        switch (relationId)
        {
        case MOTHER + 1:
            return 0;
        case FATHER + 1:
            return 1;
        case GRAND_FATHER + 1:
            return 2;
        case GRAND_MOTHER + 1:
            return 3;
        case UNCLE + 1:
            return 4;
        case AUNT + 1:
            return 5;
        case BROTHER + 1:
            return 6;
        case SISTER + 1:
            return 7;
        case OTHER:
            return 8;
        default:
            return 8;
        }
    }
}
