package de.meldalio.it.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import de.meldalio.it.AppTestSupport;
import de.meldalio.it.core.bus.RxBus;
import de.meldalio.it.core.bus.RxBusImpl;
import de.meldalio.it.core.customviews.MPagingIndicator;
import de.meldalio.it.core.fragments.MenuFragment;
import de.meldalio.it.core.fragments.PluginRootFragment;
import de.meldalio.it.core.fragments.PluginSceneFragment;
import de.meldalio.it.core.helpers.CropCircleTransformation;
import de.meldalio.it.core.helpers.NetworkManager;
import de.meldalio.it.core.models.OnboardingParams;
import de.meldalio.it.core.navigation.NavigationController;
import de.meldalio.it.core.plugin.PluginName;
import de.meldalio.it.core.utils.KeyboardUtils;
import de.meldalio.it.core.view.AutoBindViewHolder;
import de.meldalio.it.core.view.BottomBar;

import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The menu scene, the bottom bar and the utilities. */
public class CoreViewsTest extends AppTestSupport {

    /** A scene to navigate to. */
    public static class Scene extends PluginSceneFragment {
    }

    /** A plugin whose first scene is a MenuFragment with the root's own arguments. */
    public static class MenuRoot extends PluginRootFragment {
        @Override
        protected PluginSceneFragment createInitialScene() {
            MenuFragment menu = new MenuFragment();
            menu.setArguments(getArguments());
            return menu;
        }

        @Override
        public OnboardingParams getOnboardingParams() {
            return null;
        }

        @Override
        public PluginName providePluginName() {
            return PluginName.Time;
        }

        @Override
        public String getGlobalSupportContentJson() {
            return null;
        }

        @Override
        public CharSequence proposeWindowTitle(Context context) {
            return null;
        }
    }

    @Test
    public void menuScene() {
        Bundle arguments = new Bundle();
        arguments.putString("day", "Montag");
        PluginRootFragment root = plugin(MenuFragment.createArguments(Scene.class, R.string.impressum,
                new MenuFragment.MenuOption(R.string.core_support_menu_title, R.drawable.core_blank, Scene.class, arguments)));
        NavigationController navigation = root.getNavigationController();
        View menu = navigation.getCurrentFragment().getView();
        View option = ((RecyclerView) menu.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Support", CoreScreensTest.text(option, android.R.id.text1));

        option.performClick();
        assertTrue(navigation.getCurrentFragment() instanceof Scene);
        assertEquals("Montag", navigation.getCurrentFragment().getArguments().getString("day"));
        assertTrue(root.onBackPressed());
        assertTrue(navigation.getCurrentFragment() instanceof MenuFragment);

        Button bottom = menu.findViewById(R.id.buttonBottomAction);
        assertEquals("Impressum", bottom.getText().toString());
        bottom.performClick();
        assertTrue(navigation.getCurrentFragment() instanceof Scene);
        assertTrue(root.onBackPressed());
        assertFalse(root.onBackPressed());
        assertTrue(navigation.getCurrentFragment() instanceof MenuFragment);
    }

    /** The plugin as a process restore brings it back: from its activity's state, unparcelled. */
    @Test
    public void menuSceneRestored() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        MenuRoot root = new MenuRoot();
        root.setArguments(MenuFragment.createArguments(null, 0,
                new MenuFragment.MenuOption(R.string.core_support_menu_title, R.drawable.core_blank, Scene.class, new Bundle())));
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commitNow();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        Fragment restored = Robolectric.buildActivity(AppCompatActivity.class).setup(state).get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(1, restored.getChildFragmentManager().getFragments().size());
        View menu = restored.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals(1, ((RecyclerView) menu.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void bottomBar() {
        BottomBar hidden = new BottomBar(activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.actionLeftVisibility, "invisible").addAttribute(R.attr.actionRightVisibility, "gone").build());
        assertEquals(View.INVISIBLE, hidden.getLeftActionButton().getVisibility());
        assertEquals(View.GONE, hidden.getRightActionButton().getVisibility());

        BottomBar bar = new BottomBar(activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.actionLeftTitle, "Zurück").addAttribute(R.attr.actionCenterVisibility, "gone").build());
        assertEquals("Zurück", bar.getLeftActionButton().getText().toString());
        assertEquals(View.GONE, bar.getCenterActionButton().getVisibility());

        List<String> clicks = new ArrayList<>();
        bar.setLeftAction("Links", null, R.drawable.core_blank, (View.OnClickListener) v -> clicks.add("left"));
        bar.setRightAction("Rechts", null, R.drawable.core_blank, (View.OnClickListener) v -> clicks.add("right"));
        bar.setCenterAction("Mitte", R.drawable.core_blank, (View.OnClickListener) v -> clicks.add("centre"));
        bar.getLeftActionButton().performClick();
        bar.getRightActionButton().performClick();
        bar.getCenterActionButton().performClick();
        assertEquals(Arrays.asList("left", "right", "centre"), clicks);

        bar.setRightActionHighlighted(true);
        assertEquals(app.getColor(R.color.core_colorPrimary), bar.getRightActionButton().getCurrentTextColor());
        bar.setRightActionHighlighted(false);
        assertEquals(Color.BLACK, bar.getRightActionButton().getCurrentTextColor());

        bar.setLoadingModeEnabled(true, true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, bar.getLeftActionButton().getVisibility());
        assertEquals(View.INVISIBLE, bar.getRightActionButton().getVisibility());
        assertFalse(bar.getCenterActionButton().isClickable());
        assertEquals(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN), bar.getCenterActionButton().getColorFilter());
        bar.setLoadingModeEnabled(false, false, false);
        assertEquals(View.GONE, bar.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, bar.getRightActionButton().getVisibility());
        assertTrue(bar.getCenterActionButton().isClickable());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), bar.getCenterActionButton().getColorFilter());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pagingIndicatorSize() {
        MPagingIndicator indicator = new MPagingIndicator(activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mpiBulletDiameter, "10dp").build());
        indicator.measure(0, 0);
        assertEquals(20, indicator.getMeasuredHeight());
        indicator = new MPagingIndicator(activity());
        indicator.measure(0, 0);
        assertEquals(16, indicator.getMeasuredHeight());
    }

    @Test
    public void utilsRxBus() {
        RxBus<String> bus = new RxBusImpl<>("first");
        TestObserver<String> early = bus.toObservable().test();
        bus.send("second");
        TestObserver<String> late = bus.toObservable().test();
        early.assertValues("first", "second").assertNotComplete();
        late.assertValues("second");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void utilsCropCircle() {
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(source).drawRect(50, 0, 250, 200, green);

        Bitmap circle = new CropCircleTransformation().transform(source);
        assertTrue(source.isRecycled());
        assertEquals(200, circle.getWidth());
        assertEquals(200, circle.getHeight());
        assertEquals(Color.GREEN, circle.getPixel(3, 100));
        assertEquals(Color.GREEN, circle.getPixel(196, 100));
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
    }

    @Test
    public void utilsKeyboard() {
        AppCompatActivity activity = activity();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        KeyboardUtils.showSoftKeyboard(activity, field);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        KeyboardUtils.hideSoftKeyboard(activity);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void utilsNetworkManager() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        assertTrue(NetworkManager.isInternetAvailable(app));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(NetworkManager.isInternetAvailable(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkManager.isInternetAvailable(app));
    }

    @Test
    public void utilsAutoBindViewHolder() {
        FrameLayout parent = new FrameLayout(activity());
        AutoBindViewHolder holder = new AutoBindViewHolder(parent, R.layout.core_item_menu_option);
        assertNotNull(holder.itemView.findViewById(android.R.id.text1));
        assertNull(holder.itemView.getParent());
        assertEquals(0, parent.getChildCount());
        assertSame(holder.itemView, holder.getContainerView());
    }

    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    static PluginRootFragment plugin(Bundle menuArguments) {
        AppCompatActivity activity = activity();
        MenuRoot root = new MenuRoot();
        root.setArguments(menuArguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commitNow();
        waitUntil(() -> true);
        return root;
    }
}
