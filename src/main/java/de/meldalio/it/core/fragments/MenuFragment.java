/*
 * Shows a list of menu options and an optional bottom button inside a plugin scene, all driven by
 * fragment arguments. create or createArguments packs MenuOption entries, a bottom-action scene
 * class and its text resource into a Bundle. onCreateView reads them back, hands the options to
 * MenuOptionAdapter, which binds each into a MenuOptionViewHolder row, and wires the button.
 * Tapping a row or the button asks the plugin root's NavigationController to open the stored scene
 * class, so the fragment must sit under a PluginRootFragment.
 */
package de.meldalio.it.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.it.core.R;
import de.meldalio.it.core.navigation.NavigationController;

import java.util.Arrays;

import timber.log.Timber;

public class MenuFragment extends PluginSceneFragment {

    /**
     * Bundle keys shared by createArguments and onCreateView; renaming a key on only one side
     * leaves onCreateView finding nothing under it.
     */
    public static final String ARG_OPTIONS = "options";
    public static final String ARG_BOTTOM_ACTION = "bottom_action";
    public static final String ARG_BOTTOM_ACTION_TEXT = "bottom_action_text";

    /**
     * The empty public constructor lets the framework re-create the fragment after a restore; all
     * state travels through the arguments instead of constructor parameters.
     */
    public MenuFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.core_fragment_menu, container, false);
        RecyclerView recyclerView = content.findViewById(R.id.recyclerView);
        Button buttonBottomAction = content.findViewById(R.id.buttonBottomAction);


        // Without arguments, or without a parent container, nothing is bound: the list stays empty
        // and the bottom button keeps its layout defaults.
        if (getArguments() != null && container != null) {
            // After a restore the array comes back unparcelled as a plain Parcelable[].
            Parcelable[] options = getArguments().getParcelableArray(ARG_OPTIONS);
            // Arrays.copyOf with MenuOption[].class builds a correctly typed array from the
            // Parcelable[]; a direct cast would throw ClassCastException on the restored array.
            MenuOptionAdapter adapter = new MenuOptionAdapter(Arrays.copyOf(options, options.length, MenuOption[].class), getNavigationController());
            recyclerView.setAdapter(adapter);

            final Class bottomAction = (Class) getArguments().getSerializable(ARG_BOTTOM_ACTION);
            // A missing key yields -1, which, like 0, fails the bottomText > 0 test below and
            // hides the button.
            int bottomText = getArguments().getInt(ARG_BOTTOM_ACTION_TEXT, -1);

            // Both parts are needed, so create(null, someTextRes, ...) still hides the button even
            // though a text is given.
            if (bottomAction != null && bottomText > 0) {
                buttonBottomAction.setText(bottomText);
                buttonBottomAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click passes a fresh empty Bundle, so the bottom-action scene gets
                        // no arguments from the menu.
                        getNavigationController().goTo(bottomAction, new Bundle());
                    }
                });
            } else {
                buttonBottomAction.setVisibility(View.GONE);
            }
        }

        return content;
    }

    /**
     * Binds a fixed MenuOption array into rows; the array is set once in the constructor and never
     * changed, so no change notifications are sent.
     */
    private static class MenuOptionAdapter extends RecyclerView.Adapter<MenuOptionViewHolder> {

        private MenuOption[] items;
        private NavigationController controller;

        MenuOptionAdapter(MenuOption[] items, NavigationController controller) {
            this.items = items;
            this.controller = controller;
        }

        @Override
        public MenuOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return MenuOptionViewHolder.create(parent.getContext(), parent);
        }

        @Override
        public void onBindViewHolder(MenuOptionViewHolder holder, int position) {
            final MenuOption item = items[position];
            holder.textView.setText(item.name);
            // name and icon are resource ids, so the row's views resolve them against their own
            // context.
            holder.imageView.setImageResource(item.icon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from goTo is logged and swallowed, so tapping an option whose
                    // target fails leaves the menu open instead of crashing.
                    try {
                        controller.goTo(item.forwardTo, item.arguments);
                    } catch (Exception e) {
                        Timber.e(e, "Unable to forward");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }
    }


    /**
     * Holds the text and icon views of one row; the row layout must contain views with the
     * platform ids text1 and icon1, otherwise the fields are null and binding fails.
     */
    private static class MenuOptionViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;

        MenuOptionViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(android.R.id.text1);
            imageView = itemView.findViewById(android.R.id.icon1);
        }

        public static MenuOptionViewHolder create(Context context, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.core_item_menu_option, parent, false);
            return new MenuOptionViewHolder(v);
        }
    }


    /**
     * One menu entry: label and icon resource ids, the scene class to open and its arguments. It
     * is Parcelable so an array of entries fits into the fragment's argument Bundle and survives
     * re-creation.
     */
    public static class MenuOption implements Parcelable {

        private @StringRes int name;
        private @DrawableRes int icon;
        private Class<? extends PluginSceneFragment> forwardTo;
        private Bundle arguments;

        public MenuOption(@StringRes int name, @DrawableRes int icon, Class<? extends PluginSceneFragment> forwardTo, Bundle arguments) {
            this.name = name;
            this.icon = icon;
            this.forwardTo = forwardTo;
            this.arguments = arguments;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them (class, name, icon,
         * bundle); changing one order without the other corrupts every restored entry.
         */
        MenuOption(Parcel parcel) {
            forwardTo = (Class) parcel.readSerializable();
            name = parcel.readInt();
            icon = parcel.readInt();
            // Passing a class loader lets the Bundle unparcel any custom Parcelable values stored
            // in the option's arguments.
            arguments = parcel.readBundle(getClass().getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A Class object is Serializable, so the target scene class is written in serialized
            // form.
            dest.writeSerializable(forwardTo);
            dest.writeInt(name);
            dest.writeInt(icon);
            dest.writeBundle(arguments);
        }


        /**
         * Required by the Parcelable contract; the framework uses it to rebuild single entries and
         * arrays of entries.
         */
        public static final Creator<MenuOption> CREATOR = new Creator<MenuOption>() {
            @Override
            public MenuOption createFromParcel(Parcel parcel) {
                return new MenuOption(parcel);
            }

            @Override
            public MenuOption[] newArray(int size) {
                return new MenuOption[size];
            }
        };
    }

    @NonNull
    public static Bundle createArguments(@Nullable Class<? extends PluginSceneFragment> bottomAction, @StringRes int bottomActionText, MenuOption... options) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(ARG_OPTIONS, options);
        bundle.putSerializable(ARG_BOTTOM_ACTION, bottomAction);
        bundle.putInt(ARG_BOTTOM_ACTION_TEXT, bottomActionText);
        return bundle;
    }

    @NonNull
    public static MenuFragment create(@Nullable Class<? extends PluginSceneFragment> bottomAction, @StringRes int bottomActionText, MenuOption... options) {
        MenuFragment menuFragment = new MenuFragment();
        menuFragment.setArguments(createArguments(bottomAction, bottomActionText, options));
        return menuFragment;
    }
}
