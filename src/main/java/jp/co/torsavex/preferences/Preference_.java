/*
 * Gives typed access to the app's private SharedPreferences file named "Preference". Each getter
 * on the outer class builds a field object for one key with a fixed default, so a key that was
 * never written reads as that default. Batched writes start at edit(), chain the nested editor's
 * field setters, and take effect when apply() is called on the editor. Both classes name each key
 * with a string literal. A reader and its editor counterpart see the same value only while their
 * literals match, and renaming one leaves the stored value unread.
 */
package jp.co.torsavex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preference_ extends SharedPreferencesHelper {

	public Preference_(Context context) {
		// Every instance opens the same file whatever the Context, so values written through one
		// instance are seen by all the others.
		super(context.getSharedPreferences("Preference", Context.MODE_PRIVATE));
	}

	public PreferenceEditor_ edit() {
		// Each call makes a fresh editor over the same SharedPreferences, and nothing it queues is
		// saved until its apply() runs.
		return new PreferenceEditor_(getSharedPreferences());
	}

	public StringPrefField loginMailAddles() {
		// An absent key reads as "NoData", and the other account and identity strings down to
		// calendar share this default.
		return stringField("loginMailAddles", "NoData");
	}

	public StringPrefField passWord() {
		return stringField("passWord", "NoData");
	}

	public StringPrefField authenticationCodeNumber1() {
		return stringField("authenticationCodeNumber1", "NoData");
	}

	public StringPrefField authenticationCodeNumber2() {
		return stringField("authenticationCodeNumber2", "NoData");
	}

	public StringPrefField deviceToken() {
		return stringField("deviceToken", "NoData");
	}

	public StringPrefField pupilName() {
		return stringField("pupilName", "NoData");
	}

	public StringPrefField pupilRealName() {
		return stringField("pupilRealName", "NoData");
	}

	public StringPrefField pupilId() {
		return stringField("pupilId", "NoData");
	}

	public StringPrefField classId() {
		return stringField("classId", "NoData");
	}

	public StringPrefField branchId() {
		return stringField("branchId", "NoData");
	}

	public StringPrefField branchName() {
		return stringField("branchName", "NoData");
	}

	public StringPrefField userId() {
		return stringField("userId", "NoData");
	}

	public StringPrefField calendar() {
		return stringField("calendar", "NoData");
	}

	public BooleanPrefField isNotice() {
		// Both notification switches and pickup default to true, so they read as on until false is
		// stored.
		return booleanField("isNotice", true);
	}

	public BooleanPrefField isEmergencyNotice() {
		return booleanField("isEmergencyNotice", true);
	}

	public IntPrefField userPermission() {
		// The integer keys userPermission, userPoint and lostPoint read 0 until they are written.
		return intField("userPermission", 0);
	}

	public BooleanPrefField pickup() {
		return booleanField("pickup", true);
	}

	public BooleanPrefField isOnlyChild() {
		// isOnlyChild and the three purchase flags default to false.
		return booleanField("isOnlyChild", false);
	}

	public StringPrefField pushKind() {
		// pushKind, cartList and lostDate default to the empty string rather than "NoData".
		return stringField("pushKind", "");
	}

	public BooleanPrefField isPurchaseAfter() {
		return booleanField("isPurchaseAfter",false);
	}

	public BooleanPrefField isPurchaseComplete() {
        return booleanField("isPurchaseComplete",false);
    }

    public BooleanPrefField isPurchaseResult() {
        return booleanField("isPurchaseResult",false);
    }

	public StringPrefField cartList() {
		return stringField("cartList", "");
	}

	public IntPrefField userPoint() {
		return intField("userPoint", 0);
	}

	public IntPrefField lostPoint() {
		return intField("lostPoint", 0);
	}

	public StringPrefField lostDate() {
		return stringField("lostDate", "");
	}

	/**
	 * Each setter returns this editor so calls chain. For example,
	 * edit().pupilId().put("7").classId().put("2").apply() stores both keys in one batch, after
	 * which pupilId().get() returns "7".
	 */
	public static final class PreferenceEditor_ extends EditorHelper<PreferenceEditor_> {

		/**
		 * The constructor is package-private, so callers outside this package obtain an editor
		 * only through edit().
		 */
		PreferenceEditor_(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public StringPrefEditorField<PreferenceEditor_> loginMailAddles() {
			// Editor fields take only a key, because defaults belong to the reader side above.
			return stringField("loginMailAddles");
		}

		public StringPrefEditorField<PreferenceEditor_> passWord() {
			return stringField("passWord");
		}

		public StringPrefEditorField<PreferenceEditor_> authenticationCodeNumber1() {
			return stringField("authenticationCodeNumber1");
		}

		public StringPrefEditorField<PreferenceEditor_> authenticationCodeNumber2() {
			return stringField("authenticationCodeNumber2");
		}

		public StringPrefEditorField<PreferenceEditor_> deviceToken() {
			return stringField("deviceToken");
		}

		public StringPrefEditorField<PreferenceEditor_> pupilName() {
			return stringField("pupilName");
		}

		public StringPrefEditorField<PreferenceEditor_> pupilRealName() {
			return stringField("pupilRealName");
		}

		public StringPrefEditorField<PreferenceEditor_> pupilId() {
			return stringField("pupilId");
		}

		public StringPrefEditorField<PreferenceEditor_> classId() {
			return stringField("classId");
		}

		public StringPrefEditorField<PreferenceEditor_> branchId() {
			return stringField("branchId");
		}

		public StringPrefEditorField<PreferenceEditor_> branchName() {
			return stringField("branchName");
		}

		public StringPrefEditorField<PreferenceEditor_> userId() {
			return stringField("userId");
		}

		public StringPrefEditorField<PreferenceEditor_> calendar() {
			return stringField("calendar");
		}

		public BooleanPrefEditorField<PreferenceEditor_> isNotice() {
			return booleanField("isNotice");
		}

		public BooleanPrefEditorField<PreferenceEditor_> isEmergencyNotice() {
			return booleanField("isEmergencyNotice");
		}

		public IntPrefEditorField<PreferenceEditor_> userPermission() {
			return intField("userPermission");
		}

		public BooleanPrefEditorField<PreferenceEditor_> pickup() {
			return booleanField("pickup");
		}

		public BooleanPrefEditorField<PreferenceEditor_> isOnlyChild() {
			return booleanField("isOnlyChild");
		}

		public StringPrefEditorField<PreferenceEditor_> pushKind() {
			return stringField("pushKind");
		}

		public BooleanPrefEditorField<PreferenceEditor_> isPurchaseAfter() {
			return booleanField("isPurchaseAfter");
		}

		public BooleanPrefEditorField<PreferenceEditor_> isPurchaseComplete() {
            return booleanField("isPurchaseComplete");
        }

        public BooleanPrefEditorField<PreferenceEditor_> isPurchaseResult() {
            return booleanField("isPurchaseResult");
        }

		public StringPrefEditorField<PreferenceEditor_> cartList() {
			return stringField("cartList");
		}

		public IntPrefEditorField<PreferenceEditor_> userPoint() {
			return intField("userPoint");
		}

		public IntPrefEditorField<PreferenceEditor_> lostPoint() {
			return intField("lostPoint");
		}

		public StringPrefEditorField<PreferenceEditor_> lostDate() {
			return stringField("lostDate");
		}
	}
}
