/*
 * Binds LoginActivity's view fields and heading strings for ButterKnife. The constructor looks up
 * five views by id under the given root and assigns them directly to the activity's
 * package-visible fields, then copies three strings from the resources. unbind clears the view
 * fields once; a second call throws IllegalStateException because target is already null.
 */
package com.mivalia.Jellyfish;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the root, so the ids are searched across the whole
        // content; setContentView must have run before this.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or the view has a
        // different type.
        target.mLayoutUserNotice = Utils.findRequiredViewAsType(source, R.id.layout_user_notice, "field 'mLayoutUserNotice'", RelativeLayout.class);
        target.mLayoutUserNoticeContent = Utils.findRequiredViewAsType(source, R.id.layout_user_notice_content, "field 'mLayoutUserNoticeContent'", LinearLayout.class);
        target.mSvNotice = Utils.findRequiredViewAsType(source, R.id.sv_notice, "field 'mSvNotice'", ScrollView.class);
        target.mTvUserNotice = Utils.findRequiredViewAsType(source, R.id.tv_user_notes_content, "field 'mTvUserNotice'", TextView.class);
        target.mTvUserNoticeTitle = Utils.findRequiredViewAsType(source, R.id.tv_user_notes_title, "field 'mTvUserNoticeTitle'", TextView.class);

        // The strings are resolved through the root's context, and unbind leaves them in place.
        Resources res = source.getContext().getResources();
        target.disclaimer_safety = res.getString(R.string.disclaimer_safety);
        target.privacy_policy = res.getString(R.string.privacy_policy);
        target.user_agreement = res.getString(R.string.user_agreement);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call fails the check above.
        this.target = null;

        target.mLayoutUserNotice = null;
        target.mLayoutUserNoticeContent = null;
        target.mSvNotice = null;
        target.mTvUserNotice = null;
        target.mTvUserNoticeTitle = null;
    }
}
