/*
 * An expand listener that sends each expand click to its BusinessCardView's updateExpandView,
 * which refreshes the expand label.
 */
package com.prirarix.whistle.common.widget.CardView;

public final class BusinessCardView$2 implements BaseCardContentView.ExpandListener {
  final BusinessCardView cardView;
  
  public BusinessCardView$2(BusinessCardView cardView) {
    this.cardView = cardView;
  }
  
  @Override
  public final void onExpandClick() {
    this.cardView.updateExpandView();
  }
}
