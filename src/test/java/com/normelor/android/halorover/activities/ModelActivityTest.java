package com.normelor.android.halorover.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;

import org.junit.Test;

import java.time.Duration;

public class ModelActivityTest extends AppTest {

    private int image(ModelActivity mode) {
        return shadowOf(((ImageView) mode.findViewById(R.id.model_bg)).getDrawable()).getCreatedFromResId();
    }

    private void after80ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
    }

    @Test
    public void eachModeSendsRollMaxAndOrientation80msApartAndShowsItsImage() {
        launch();
        link();
        ModelActivity mode = start(ModelActivity.class);
        int[] buttons = {R.id.model_beginner, R.id.model_nor, R.id.model_adv};
        int[] images = {R.mipmap.model_beginner, R.mipmap.model_normal, R.mipmap.model_advanverd};
        for (int i = 0; i < 3; i++) {
            mode.findViewById(buttons[i]).performClick();
            assertEquals(images[i], image(mode));
            assertEquals(mode.progress_roll[i], written());
            mode.findViewById(buttons[(i + 1) % 3]).performClick(); // ignored while sending
            assertEquals(images[i], image(mode));
            assertEquals(mode.progress_roll[i], written());
            after80ms();
            assertEquals(mode.progress_maxnum[i], written());
            after80ms();
            assertEquals(mode.progress_oriatation[i], written());
        }
    }

    @Test
    public void anF6FramePicksTheImageAndOkCloses() {
        launch();
        link();
        ModelActivity mode = start(ModelActivity.class);
        frame(0xAA, 0xF6, 0x13, 0x00, 0, 0xBB);
        assertEquals(R.mipmap.model_normal, image(mode));
        frame(0xAA, 0xF6, 0x01, 0x00, 0, 0xBB);
        assertEquals(R.mipmap.model_beginner, image(mode));
        frame(0xAA, 0xF6, 0x0F, 0x00, 0, 0xBB);
        assertEquals(R.mipmap.model_advanverd, image(mode));
        mode.findViewById(R.id.model_ok).performClick();
        assertEquals(true, mode.isFinishing());
    }
}
