/*
 * Holds two notification on/off settings, alert and contact, read from JSON when constructed.
 */
package jp.co.torsavex.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class NotifyData implements Serializable
{
    private boolean            mAlert       = true;
    private boolean            mContact     = true;
    public static final String USER_ID       = "USER_ID";
    public static final String DEVICE_TOKEN  = "DEVICE_TOKEN";
    public static final String NOTIFY_ALERT  = "NOTIFY_ALERT";
    public static final String NOTIFY_CONTACT = "NOTIFY_CONTACT";
    
    public NotifyData(final JSONObject obj)
    {
        try
        {
            // Only "1" turns a setting on. A missing NOTIFY_ALERT leaves both settings true, and a
            // missing NOTIFY_CONTACT leaves contact true.
            mAlert = obj.getString(NOTIFY_ALERT).equals("1");
            mContact = obj.getString(NOTIFY_CONTACT).equals("1");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public boolean isAlert()
    {
        return mAlert;
    }
    
    public boolean isContact()
    {
        return mContact;
    }
}
