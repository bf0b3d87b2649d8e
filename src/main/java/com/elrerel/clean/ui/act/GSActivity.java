/*
 * Shows a vertically scrolling list of games from the shared GameCenterModel instance under a
 * toolbar titled with the game card title. When the launching intent carries an "entry_point"
 * extra, that value is reported as a statistic. The toolbar's up arrow closes the screen.
 */
package com.elrerel.clean.ui.act;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.ui.adapter.GamesAdapter;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.stats.StatisticManager;

public class GSActivity extends BActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Reports only when the extra is present, so a launch without it records nothing.
    if (intent != null && intent.hasExtra("entry_point")) {
      StatisticManager.reportGameActivityEnter(GSActivity.this,
          intent.getStringExtra("entry_point"));
    }

    setContentView(R.layout.a_game_store);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.card_title_game);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    final int margin = getResources().getDimensionPixelSize(R.dimen.game_recycler_view_item_margin);
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Every item gets the same margin on all four sides, so two neighbouring items end up twice
    // the margin apart: a 6px dimension gives 6px at the top of the list but a 12px gap between
    // items.
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = margin;
        outRect.bottom = margin;
        outRect.left = outRect.right = margin;
      }
    });
    // The adapter receives the games list the model returns at the moment this screen is created.
    recyclerView.setAdapter(new GamesAdapter(GameCenterModel.getInstance().getGames(), this));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean ok = false;
    switch (item.getItemId()) {
      case android.R.id.home:
        // Finishes only if the activity is not already finishing and the inherited stopped flag is
        // false; otherwise the item falls through to the superclass, as any other menu id does.
        if (!isFinishing() && !stopped) {
          finish();
          ok = true;
        }
        break;
    }

    if (!ok) {
      ok = super.onOptionsItemSelected(item);
    }

    return ok;
  }
}
