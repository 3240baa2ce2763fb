/*
 * Attaches TimeInfoFragment's fourteen bound view fields to their layout ids and wires the card
 * toggles. For each of the three cards, both the more button and the more container call that
 * card's click method. The six clickable views are also kept in fields of their own, so unbind can
 * remove their listeners after the fragment's fields are cleared. The constructor is marked to run
 * on the UI thread.
 */
package de.meldalio.it.zeit.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.meldalio.it.zeit.R;

public class TimeInfoFragment_ViewBinding implements Unbinder {
  private TimeInfoFragment target;

  /**
   * Each ClickView field holds a view that received a click listener, kept only so unbind can
   * detach it.
   */
  private View workingtimeMoreButtonClickView;

  private View workingtimeMoreContainerClickView;

  private View tipsMoreButtonClickView;

  private View tipsMoreContainerClickView;

  private View dataprivacyMoreButtonClickView;

  private View dataprivacyMoreContainerClickView;

  @UiThread
  public TimeInfoFragment_ViewBinding(final TimeInfoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the field in the description string when the id
    // is not found in source.
    view = Utils.findRequiredView(source, R.id.timeinfo_workingtime_container, "field 'workingtimeContainer'");
    target.workingtimeContainer = view;
    view = Utils.findRequiredView(source, R.id.timeinfo_workingtime_more_container, "field 'workingtimeMoreContainer' and method 'onWorkingtimeClicked'");
    // castView checks that the container is a ViewGroup, matching the type the fragment declares
    // for that field.
    target.workingtimeMoreContainer = Utils.castView(view, R.id.timeinfo_workingtime_more_container, "field 'workingtimeMoreContainer'", ViewGroup.class);
    workingtimeMoreContainerClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled on
    // the main thread, so a quick double tap does not expand and retract a card at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorkingtimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.timeinfo_workingtime_content, "field 'workingtimeContent'");
    target.workingtimeContent = view;
    view = Utils.findRequiredView(source, R.id.timeinfo_workingtime_content_text, "field 'workingtimeContentText'");
    target.workingtimeContentText = Utils.castView(view, R.id.timeinfo_workingtime_content_text, "field 'workingtimeContentText'", TextView.class);
    // The button field is declared as a plain View, so no cast is needed; it gets the same click
    // method as its container.
    view = Utils.findRequiredView(source, R.id.timeinfo_workingtime_more_btn, "field 'workingtimeMoreButton' and method 'onWorkingtimeClicked'");
    target.workingtimeMoreButton = view;
    workingtimeMoreButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorkingtimeClicked();
      }
    });
    // The tips card follows the same pattern, but has no text view field.
    view = Utils.findRequiredView(source, R.id.timeinfo_tips_container, "field 'tipsContainer'");
    target.tipsContainer = view;
    view = Utils.findRequiredView(source, R.id.timeinfo_tips_more_container, "field 'tipsMoreContainer' and method 'onTipsClicked'");
    target.tipsMoreContainer = Utils.castView(view, R.id.timeinfo_tips_more_container, "field 'tipsMoreContainer'", ViewGroup.class);
    tipsMoreContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.timeinfo_tips_content, "field 'tipsContent'");
    target.tipsContent = view;
    view = Utils.findRequiredView(source, R.id.timeinfo_tips_more_btn, "field 'tipsMoreButton' and method 'onTipsClicked'");
    target.tipsMoreButton = view;
    tipsMoreButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipsClicked();
      }
    });
    // The data privacy card repeats the working time pattern with its own ids and
    // onDataprivacyClicked.
    view = Utils.findRequiredView(source, R.id.timeinfo_dataprivacy_container, "field 'dataprivacyContainer'");
    target.dataprivacyContainer = view;
    view = Utils.findRequiredView(source, R.id.timeinfo_dataprivacy_more_container, "field 'dataprivacyMoreContainer' and method 'onDataprivacyClicked'");
    target.dataprivacyMoreContainer = Utils.castView(view, R.id.timeinfo_dataprivacy_more_container, "field 'dataprivacyMoreContainer'", ViewGroup.class);
    dataprivacyMoreContainerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDataprivacyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.timeinfo_dataprivacy_content, "field 'dataprivacyContent'");
    target.dataprivacyContent = view;
    view = Utils.findRequiredView(source, R.id.timeinfo_dataprivacy_content_text, "field 'dataprivacyContentText'");
    target.dataprivacyContentText = Utils.castView(view, R.id.timeinfo_dataprivacy_content_text, "field 'dataprivacyContentText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.timeinfo_dataprivacy_more_btn, "field 'dataprivacyMoreButton' and method 'onDataprivacyClicked'");
    target.dataprivacyMoreButton = view;
    dataprivacyMoreButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDataprivacyClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeInfoFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, fourteen in all, so the fragment no longer holds
    // views from the destroyed layout.
    target.workingtimeContainer = null;
    target.workingtimeMoreContainer = null;
    target.workingtimeContent = null;
    target.workingtimeContentText = null;
    target.workingtimeMoreButton = null;
    target.tipsContainer = null;
    target.tipsMoreContainer = null;
    target.tipsContent = null;
    target.tipsMoreButton = null;
    target.dataprivacyContainer = null;
    target.dataprivacyMoreContainer = null;
    target.dataprivacyContent = null;
    target.dataprivacyContentText = null;
    target.dataprivacyMoreButton = null;

    // Removing the listeners stops taps from reaching the fragment after unbind, and nulling these
    // fields drops the last references to the views.
    workingtimeMoreContainerClickView.setOnClickListener(null);
    workingtimeMoreContainerClickView = null;
    workingtimeMoreButtonClickView.setOnClickListener(null);
    workingtimeMoreButtonClickView = null;
    tipsMoreContainerClickView.setOnClickListener(null);
    tipsMoreContainerClickView = null;
    tipsMoreButtonClickView.setOnClickListener(null);
    tipsMoreButtonClickView = null;
    dataprivacyMoreContainerClickView.setOnClickListener(null);
    dataprivacyMoreContainerClickView = null;
    dataprivacyMoreButtonClickView.setOnClickListener(null);
    dataprivacyMoreButtonClickView = null;
  }
}
