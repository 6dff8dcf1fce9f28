/*
 * Tests the full-screen image preview in Robolectric. The first test signs a student in and
 * uploads two generated PNGs of different sizes. A teacher then sends a notice whose JSON content
 * lists both paths, and the student opens it. Tapping the second thumbnail starts the preview,
 * which is built from the intent the detail screen started. The test pages back to the first
 * image, saves it, and checks the toast and the width of the saved file. The second test builds
 * the preview directly, with a missing wslocal entry first in its list, and checks where the
 * preview opens.
 */
package com.prirarix.whistle.module.album;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.browser.FileTestSupport.openNotice;
import static com.prirarix.whistle.module.browser.FileTestSupport.png;
import static com.prirarix.whistle.module.browser.FileTestSupport.teacherSends;
import static com.prirarix.whistle.module.browser.FileTestSupport.upload;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.lastToast;
import static com.prirarix.whistle.module.notice.NoticeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.liyi.viewer.widget.ImageViewer;
import com.prirarix.whistle.R;
import com.prirarix.whistle.module.album.view.ImagePreviewActivity;
import com.prirarix.whistle.module.notice.NoticeTestSupport;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** A notice's images open full screen at the tapped one, page, and save to the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the saved file, which needs real graphics
public class ImagePreviewTest {

    @Test
    public void noticeImagesOpenAtTheTappedOnePageAndSave() throws Exception {
        freshInstall();
        signIn(NoticeTestSupport.STUDENT);
        String first = upload("map.png", png(40, 30, Color.ORANGE));
        String second = upload("plan.png", png(64, 48, Color.BLUE));
        // The nanoTime suffix makes the title unique, so openNotice finds this notice and not one
        // sent earlier to the same backend.
        String title = "校园地图" + System.nanoTime();
        teacherSends(title, "{\"message\":[\"见图\"],\"signature\":\"李老师\",\"img_path\":[\"" + first + "\",\"" + second + "\"]}");
        NoticeDetailActivity detail = openNotice(title);
        ViewGroup images = (ViewGroup) detail.findViewById(R.id.show_img_container);
        // There is one thumbnail per img_path entry, so both uploads must have been shown.
        assertEquals(2, images.getChildCount());

        // Index 1 is the second image, which is why the preview is expected to open at position 1.
        images.getChildAt(1).performClick();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, nextStarted(detail)).setup().get();
        ImageViewer viewer = (ImageViewer) preview.findViewById(R.id.imagePreview);
        View save = preview.findViewById(R.id.save_btn);
        assertEquals(1, viewer.getCurrentPosition());

        ((ViewPager) viewer.getChildAt(0)).setCurrentItem(0, true);
        // The wait covers both the page change and the decoded drawable, because the save button
        // is checked for visibility and clicked right after.
        runUntil(() -> viewer.getCurrentPosition() == 0 && viewer.getCurrentView().getDrawable() != null);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "whistle_Images");
        // The file is named after the last path segment of the upload with ".jpg" appended; for
        // example, an upload path ending in "/x.png" saves as "x.png.jpg".
        File saved = new File(dir, first.substring(first.lastIndexOf('/') + 1) + ".jpg");
        assertEquals(preview.getString(R.string.image_copy, dir), lastToast());
        // A width of 40 matches the first PNG (40×30) and not the second (64×48), which shows the
        // page shown at save time is the one that was written.
        assertEquals(40, ImageIO.read(saved).getWidth());
    }

    @Test
    public void opensAtTheTappedImageAfterALocalOneThatIsGone() throws Exception {
        freshInstall();
        signIn(NoticeTestSupport.STUDENT);
        // Position 2 points at b.png in a three-entry list. The expected position of 1 means the
        // missing local entry is dropped and the later images move down by one.
        Intent intent = new Intent().putExtra("image_position", 2).putExtra("image_location", new int[2])
                .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList("wslocal://gone",
                        "https://www.demo.edu.example/a.png", "https://www.demo.edu.example/b.png")));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        assertEquals(1, ((ImageViewer) preview.findViewById(R.id.imagePreview)).getCurrentPosition());
    }
}
