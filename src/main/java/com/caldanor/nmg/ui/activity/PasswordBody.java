/*
 * Builds the JSON request body that both password screens post, taking the field's text.
 */
package com.caldanor.nmg.ui.activity;

import android.widget.EditText;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"password": …} from the security-password field.
 */
class PasswordBody {
    static RequestBody of(EditText password) {
        JSONObject body = new JSONObject();
        try {
            // Trimmed, so leading or trailing spaces the user typed are never sent as part of the
            // password.
            body.put("password", password.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Marked as application/json, with the object's string form as the whole body.
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }
}
