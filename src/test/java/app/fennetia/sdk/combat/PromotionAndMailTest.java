package app.fennetia.sdk.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.result.LoginRegisterConnectResult;
import quizserver.QuizServer;

/** Promotion code and mailbox (issue 4), from the app's start on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionAndMailTest {
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        page = runner.start(null);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void anUnknownPromotionCodeShowsTheErrorAndTheOfferedCodeCreditsGems() {
        QuizServer.User bob = runner.server.addUser("Bob");
        LoginRegisterConnectResult.PromotionCode offer = new LoginRegisterConnectResult.PromotionCode();
        offer.setAvailable(true);
        offer.setPromotion_code("P" + bob.uid);
        page.promotionController.applyPromotionCode(offer);
        int gems = AppPrefs.getQuizGem(page);

        assertTrue(page.promotionController.showPromotionDialog());
        Dialog dialog = ShadowDialog.getLatestDialog();
        enter(dialog, "P999999");
        assertEquals(page.getString(R.string.promo_code_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.failureImage).getVisibility());
        assertFalse(runner.server.calls.contains("free_gift/enter_user_promotion_code"));

        enter(dialog, "P" + bob.uid);
        AppRunner.waitFor(() -> AppPrefs.getQuizGem(page) == gems + 100);
        assertFalse(page.promotionController.isAvailable());
    }

    @Test
    public void theLoginsMailIsShownAndReadingItCreditsItsReward() {
        assertEquals(1, page.mailBox.size());
        int coins = AppPrefs.getQuizCoin(page);
        int gems = AppPrefs.getQuizGem(page);
        page.mailController.setMailList(page.mailBox);

        assertTrue(page.mailController.showNextMail());
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A gift to start with", ((TextView) dialog.findViewById(ResourceIds.tv_mail_content)).getText().toString());
        assertEquals("50", ((TextView) dialog.findViewById(ResourceIds.tv_coin)).getText().toString());
        View ok = dialog.findViewById(ResourceIds.iv_mail_ok);
        if (ok.getVisibility() != View.VISIBLE) {
            ok = dialog.findViewById(ResourceIds.tv_mail_ok);
        }
        ok.performClick();

        AppRunner.waitFor(() -> page.mailController.getMailCount() == 0);
        assertEquals(coins + 50, AppPrefs.getQuizCoin(page));
        assertEquals(gems + 5, AppPrefs.getQuizGem(page));
        assertFalse(page.mailController.showNextMail());
    }

    private static void enter(Dialog dialog, String code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) dialog.findViewById(ViewIds.promoCodeInput)).setText(code);
        dialog.findViewById(ViewIds.checkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
