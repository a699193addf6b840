/*
 * Hosts the transition-effect settings screen with its toolbar as the action bar and an up arrow
 * that acts like back; EffectGridView reads the toolbar height to size its cells.
 */
package net.obbenix.www.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.obbenix.www.R;

public class EffectActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the height from layout params, so it is a real size only when the layout fixes it;
     * MATCH_PARENT or WRAP_CONTENT come back as -1 or -2.
     */
    public int getToolbarHeight() {
        return toolbar.getLayoutParams().height;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
