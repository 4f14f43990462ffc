/*
 * Dialog that shows the work types view from its layout and closes when its header or footer area
 * is tapped. onCreate sets the content view before it calls initViews. initViews looks up the
 * header and footer by id, so without the layout in place those lookups would return null.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.WorkTypesView;

public class DialogWorkTop
  extends KdBaseDialog
{
  private WorkTypesView workTypesView = null;
  
  private View headerView;
  private View footerView;
  
  public DialogWorkTop(Context context)
  {
    super(context);
  }
  
  @Override
  protected void initViews()
  {
    super.initViews();
    this.headerView = findViewById(R.id.dialog_timeline_header);
    this.footerView = findViewById(R.id.dialog_timeline_footer);
    this.headerView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        DialogWorkTop.this.dismiss();
      }
    });
    this.footerView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        DialogWorkTop.this.dismiss();
      }
    });
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_top_work_types);
    this.workTypesView = ((WorkTypesView)findViewById(R.id.dialog_top_content));
    initViews();
  }
}
