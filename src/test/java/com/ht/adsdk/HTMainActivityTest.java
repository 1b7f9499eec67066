package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.ht.adsdk.core.R;
import com.ht.adsdk.core.config.AdConfigHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ad.util.PrefsUtil;
import privacy.PrivacyDialogs;

@RunWith(RobolectricTestRunner.class)
public class HTMainActivityTest {
    @Test
    public void firstLaunchShowsNoticeWithCopyrightAndAsksForConsent() {
        // setup() runs create, start and resume, so the notice and the dialog are already in
        // place.
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();

        String notice = ((TextView) activity.findViewById(R.id.splash_rz)).getText().toString();
        assertTrue(notice, notice.startsWith("健康游戏忠告\n"));
        // The config is read when the app starts, so the launcher's first frame has the owner.
        assertFalse(AdConfigHolder.copyrightOwner.isEmpty());
        assertTrue(notice, notice.endsWith("著作权人:" + AdConfigHolder.copyrightOwner
                + " 登记号:" + AdConfigHolder.registrationNumber));

        // The latest dialog shown is the consent dialog that the launch opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PrivacyDialogs.TITLE, shadowOf(dialog).getTitle().toString());
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(PrefsUtil.isPrivacyAgreed(activity));
    }

    @Test
    public void consentGivenInTheDialogIsTheConfigsConsentToo() {
        Robolectric.buildActivity(HTMainActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdConfigHolder.privacyAgreed);
    }
}
