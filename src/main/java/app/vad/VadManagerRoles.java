/*
 * Picks tint color lists for appcompat drawables by drawable id, builds the star layers of a
 * rating bar and tints drawables with a color filter. With the no-arg constructor, getTintList
 * searches the id tables held in vad, session and listener through containsResource, and drawables
 * with colors of their own get fixed lists or lists built from theme attributes. The static
 * helpers use no instance state. Under the host constructor each field is an empty HashSet, and
 * removeCallback takes a listener out of the startCallback set.
 */
package app.vad;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.lifecycle.w_2;

import compat.ColorBlend;

import host.HostComponent;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import java.util.HashSet;

import jp.go.cydetia.voicetra.R;

import listeners.BindingListener;

import plugin.PluginBinding;

import resources.ColorResources;

import widget.DrawableHelper;
import widget.DrawableManager;
import widget.ResourceManager;
import widget.ThemeColors;

/**
 * VadManager's library roles, moved out of it unchanged: nothing calls them and they need appcompat's
 * resource manager and Flutter's activity binding. Kept out of the build (see README).
 *
 * Each constructor sets up a different state: the File one drives the VAD engine, the no-arg one
 * holds drawable id tables, the host one holds listener sets. Methods cast fields to their own
 * state's types, so calling one on the wrong state throws ClassCastException.
 */
public final class VadManagerRoles implements PluginBinding {
    /**
     * Typed Object so that each constructor can store its own kind of value here: an int array of
     * drawable ids or a HashSet.
     */
    public Object vad;
    public Object startCallback;
    public Object endCallback;
    public Object session;
    public Object listener;

    /**
     * Holds the first id table or the host, depending on which constructor ran.
     */
    public final Object rootPath;

    public VadManagerRoles() {
        this.rootPath = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha};
        // Ids that getTintList tints with the theme's colorControlNormal list.
        this.vad = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
        this.startCallback = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
        this.endCallback = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult};
        // Ids that getTintList tints with abc_tint_default.
        this.session = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
        // Ids that getTintList tints with abc_tint_btn_checkable, covering both the plain and the
        // animated check box and radio button.
        this.listener = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
    }

    /**
     * The host is kept in rootPath, and the four listener sets start empty.
     */
    public VadManagerRoles(HostComponent host, w_2 lifecycle) {
        this.vad = new HashSet<>();
        this.startCallback = new HashSet<>();
        this.endCallback = new HashSet<>();
        this.session = new HashSet<>();
        new HashSet<>();
        this.listener = new HashSet<>();
        this.rootPath = host;
        new HiddenLifecycleReference(lifecycle);
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeCallback(BindingListener bindingListener) {
        ((HashSet) this.startCallback).remove(bindingListener);
    }

    /**
     * Linear search that returns true at the first match and false for an empty array; for
     * example, {5, 9} with id 9 stops at index 1 and returns true.
     */
    public static boolean containsResource(int[] resources, int id) {
        int[] array = resources;
        int length = resources.length;
        int index = 0;

        boolean found;
        while (true) {
            if (index >= length) {
                found = false;
                break;
            }

            if (array[index] == id) {
                found = true;
                break;
            }

            ++index;
        }

        return found;
    }

    /**
     * ColorStateList uses the first state set that matches, so the default entry has to come last,
     * after disabled, pressed and focused. Pressed and focused both get the theme's highlight
     * composited over the given color. Disabled gets the disabled form of colorButtonNormal. With
     * color 0, as for the borderless button, the default state is fully transparent.
     */
    public static ColorStateList createColorStateList(Context context, int color) {
        int[] colors = new int[4];
        int highlight = ThemeColors.themeColor(context, R.attr.colorControlHighlight);
        colors[0] = ThemeColors.disabledColor(context, R.attr.colorButtonNormal);
        int[][] states = new int[4][];
        states[0] = ThemeColors.DISABLED_STATES;
        states[1] = ThemeColors.PRESSED_STATES;
        int pressedColor = ColorBlend.composite(highlight, color);
        states[2] = ThemeColors.FOCUSED_STATES;
        int focusedColor = ColorBlend.composite(highlight, color);
        states[3] = ThemeColors.DEFAULT_STATES;
        colors[1] = pressedColor;
        colors[2] = focusedColor;
        colors[3] = color;
        return new ColorStateList(states, colors);
    }

    /**
     * Each layer is a square bitmap whose side is the dimension named by resource id i. A star
     * that is already a BitmapDrawable of exactly that size is reused; otherwise it is drawn onto
     * a new ARGB_8888 bitmap of that size.
     */
    public static LayerDrawable createRatingDrawable(ResourceManager resourceManager, Context context, int i) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(i);
        Drawable starDrawable = resourceManager.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStarDrawable = resourceManager.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable backgroundDrawable;
        BitmapDrawable progressDrawable;
        if (starDrawable instanceof BitmapDrawable && starDrawable.getIntrinsicWidth() == dimensionPixelSize
                && starDrawable.getIntrinsicHeight() == dimensionPixelSize) {
            backgroundDrawable = (BitmapDrawable) starDrawable;
            progressDrawable = new BitmapDrawable(backgroundDrawable.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            starDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            starDrawable.draw(canvas);
            backgroundDrawable = new BitmapDrawable(bitmap);
            progressDrawable = new BitmapDrawable(bitmap);
        }
        // Repeating the star horizontally lets the progress layer show several stars across the
        // bar's width.
        progressDrawable.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryDrawable;
        if (halfStarDrawable instanceof BitmapDrawable && halfStarDrawable.getIntrinsicWidth() == dimensionPixelSize
                && halfStarDrawable.getIntrinsicHeight() == dimensionPixelSize) {
            secondaryDrawable = (BitmapDrawable) halfStarDrawable;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            halfStarDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            halfStarDrawable.draw(canvas);
            secondaryDrawable = new BitmapDrawable(bitmap);
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, secondaryDrawable, progressDrawable});
        // These are the layer ids a progress bar looks up to find its background, secondary
        // progress and progress layers.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Calling mutate gives the drawable its own state, so the filter leaves other drawables loaded
     * from the same resource unchanged. A null mode falls back to DrawableManager.DEFAULT_MODE.
     */
    public static void tintDrawable(Drawable drawable, int i, PorterDuff.Mode mode) {
        int[] stateSet = DrawableHelper.STATE_SET;
        Drawable drawableMutate = drawable.mutate();
        if (mode == null) {
            mode = DrawableManager.DEFAULT_MODE;
        }
        PorterDuff.Mode defaultMode = DrawableManager.DEFAULT_MODE;
        PorterDuffColorFilter filter;
        // The filter for color i and the mode is fetched while holding the DrawableManager class
        // lock, so calls from several threads run one at a time.
        synchronized (DrawableManager.class) {
            filter = ResourceManager.getColorFilter(i, mode);
        }
        drawableMutate.setColorFilter(filter);
    }

    /**
     * Returns the tint list for drawable id i, or null when no rule matches. The checks run in
     * this order: fixed lists for the edit text and the switch track, the switch thumb, button
     * shapes built by createColorStateList, spinners, then the id tables and the seekbar thumb.
     */
    public ColorStateList getTintList(Context context, int i) {
        if (i == R.drawable.abc_edit_text_material) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (i == R.drawable.abc_switch_track_mtrl_alpha) {
            return ColorResources.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        // Every id except the switch thumb gets its answer inside this block; the thumb falls
        // through to the three-state list built after it.
        if (i != R.drawable.abc_switch_thumb_material) {
            ColorStateList tintList = null;
            if (i == R.drawable.abc_btn_default_mtrl_shape) {
                return createColorStateList(context, ThemeColors.themeColor(context, R.attr.colorButtonNormal));
            }
            if (i == R.drawable.abc_btn_borderless_material) {
                return createColorStateList(context, 0);
            }
            if (i == R.drawable.abc_btn_colored_material) {
                return createColorStateList(context, ThemeColors.themeColor(context, R.attr.colorAccent));
            }
            // Both spinner drawables share abc_tint_spinner, which is returned at the end of this
            // block.
            if (i != R.drawable.abc_spinner_mtrl_am_alpha && i != R.drawable.abc_spinner_textfield_background_material) {
                // These casts need the int arrays that the no-arg constructor puts in vad, session
                // and listener.
                if (containsResource((int[]) this.vad, i)) {
                    tintList = ThemeColors.themeColorList(context, R.attr.colorControlNormal);
                } else if (containsResource((int[]) this.session, i)) {
                    tintList = ColorResources.getColorStateList(context, R.color.abc_tint_default);
                } else if (containsResource((int[]) this.listener, i)) {
                    tintList = ColorResources.getColorStateList(context, R.color.abc_tint_btn_checkable);
                } else if (i == R.drawable.abc_seekbar_thumb_material) {
                    tintList = ColorResources.getColorStateList(context, R.color.abc_tint_seek_thumb);
                }
                return tintList;
            }
            return ColorResources.getColorStateList(context, R.color.abc_tint_spinner);
        }
        // The switch thumb gets three states in matching order: disabled, checked with
        // colorControlActivated, then default.
        int[][] states = new int[3][];
        int[] colors = new int[3];
        ColorStateList thumbColors = ThemeColors.themeColorList(context, R.attr.colorSwitchThumbNormal);
        // When the theme gives a stateful thumb list, its disabled and default colors are taken
        // from that list. Otherwise they come from the plain colorSwitchThumbNormal color and its
        // disabled form.
        if (thumbColors != null && thumbColors.isStateful()) {
            states[0] = ThemeColors.DISABLED_STATES;
            colors[0] = thumbColors.getColorForState(states[0], 0);
            states[1] = ThemeColors.CHECKED_STATES;
            colors[1] = ThemeColors.themeColor(context, R.attr.colorControlActivated);
            states[2] = ThemeColors.DEFAULT_STATES;
            colors[2] = thumbColors.getDefaultColor();
        } else {
            states[0] = ThemeColors.DISABLED_STATES;
            colors[0] = ThemeColors.disabledColor(context, R.attr.colorSwitchThumbNormal);
            states[1] = ThemeColors.CHECKED_STATES;
            colors[1] = ThemeColors.themeColor(context, R.attr.colorControlActivated);
            states[2] = ThemeColors.DEFAULT_STATES;
            colors[2] = ThemeColors.themeColor(context, R.attr.colorSwitchThumbNormal);
        }
        return new ColorStateList(states, colors);
    }
}
