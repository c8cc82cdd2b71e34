/*
 * Lets the user type feedback and posts it as the form field content to the server's /feedback
 * path. The screen closes when the answer's ret is 200 and shows a failure toast otherwise. Blank
 * input is refused with a toast before any request is made.
 */
package com.renlalio.baselibrary.feedback

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.renlalio.baselibrary.BaseConstant
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.utils.toast
import org.json.JSONObject

class SendFeedbackActivity : AppCompatActivity(R.layout.activity_send_feedback) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.send).setOnClickListener {
            val content = findViewById<EditText>(R.id.feedbackContent).text.toString()
            // isBlank also rejects text made only of spaces or line breaks, e.g. "   ".
            if (content.isBlank()) {
                toast(this, "请输入反馈内容")
                return@setOnClickListener
            }
            send(content)
        }
    }

    private fun send(content: String) {
        val request = object : StringRequest(Request.Method.POST, "${BaseConstant.serverUrl}/feedback",
            Response.Listener<String> { t ->
                // An unparsable answer counts as a failure.
                val ok = try {
                    // getInt throws when ret is missing or not a number, and the catch turns that
                    // into a failure.
                    JSONObject(t).getInt("ret") == 200
                } catch (e: Exception) {
                    false
                }
                if (ok) {
                    toast(this@SendFeedbackActivity, "提交成功")
                    finish()
                } else toast(this@SendFeedbackActivity, "提交失败")
            },
            Response.ErrorListener { toast(this@SendFeedbackActivity, "提交失败") }) {
            // getParams supplies the POST body as form fields, here a single content field.
            override fun getParams(): MutableMap<String, String> = mutableMapOf("content" to content)
        }
        // Each send creates a new request queue from this activity.
        Volley.newRequestQueue(this).add(request)
    }
}
