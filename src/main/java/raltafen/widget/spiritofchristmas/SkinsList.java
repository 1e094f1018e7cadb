/*
 * Screen that lists the available skins with one radio button each and lets the user pick one for
 * the countdown named by the "TYPE" intent extra. onCreate reads the current choice for that
 * countdown from Settings, and onPause writes the choice back. The inner adapter builds each row
 * from SkinsSets: the image comes from the first column of mSkinsResId and the text from
 * mSkinsLabel. Checking a radio button updates the shared `selected` field and installs a fresh
 * adapter, so every row is redrawn from that field. Settings must already exist, because it is
 * reached through getInstanceInBlind.
 */
package raltafen.widget.spiritofchristmas;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class SkinsList extends ListActivity
{
    private final static String TAG = "SKINS";
    /**
     * Position in the SkinsSets arrays of the chosen skin, or -1 after the user unchecks the
     * checked row.
     */
    protected int selected;
    public BaseSpirit.CountDowns countWidget;
    
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String type = intent.getStringExtra("TYPE");
        
        // Enum.valueOf throws if the extra is missing or does not name a CountDowns constant.
        countWidget = BaseSpirit.CountDowns.valueOf(type);
        if (countWidget == BaseSpirit.CountDowns.CHRISTMAS)
        {
            // getInstanceInBlind returns null when no Settings has been created yet, so this line
            // needs an earlier getInstance call.
            selected = Settings.getInstanceInBlind().getChristmasSet();
        }
        else
        {
            selected = Settings.getInstanceInBlind().getNewYearSet();
        }
        
        setListAdapter(new SkinsAdapter(this, LayoutInflater.from(getApplicationContext()), SkinsSets.mSkinsResId));
        ListView listView = getListView();
        
        listView.setItemsCanFocus(false);
        
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        
        listView.setVerticalFadingEdgeEnabled(true);
        listView.setScrollbarFadingEnabled(false);
        listView.setAlwaysDrawnWithCacheEnabled(false);
        
        listView.setCacheColorHint(R.color.transparent);
        listView.setFadingEdgeLength(15);
        listView.setDividerHeight(0);
        listView.setScrollingCacheEnabled(false);
        
        listView.setHorizontalFadingEdgeEnabled(false);
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Runs on every pause, so leaving the screen saves the choice, including -1 if no row is
        // checked.
        if (countWidget == BaseSpirit.CountDowns.CHRISTMAS)
        {
            Settings.getInstanceInBlind().setChristmasSet(selected);
        }
        else
        {
            Settings.getInstanceInBlind().setNewYearSet(selected);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
    }
    
    class SkinsAdapter extends BaseAdapter
    {
        private ArrayList<Integer> mIds = new ArrayList<Integer>();
        private LayoutInflater mInflater;
        
        public SkinsAdapter(Context context, LayoutInflater inflater, int[][] ids)
        {
            mInflater = inflater;
            for (int i = 0; i < ids.length; i++)
            {
                // Only the first element of each row is used. Position i pairs this image with
                // label i in mSkinsLabel.
                mIds.add(i, ids[i][0]);
            }
        }
        
        @Override
        public int getCount()
        {
            return mIds.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            // The item is just its position; rows are looked up by index into the SkinsSets
            // arrays.
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(final int pPosition, View pConvertView, ViewGroup pParent)
        {
            String number = "number" + pPosition;
            // A recycled view is reused only if its tag matches this position, because its image,
            // label and check state were fixed when it was inflated. Any other view is replaced by
            // a new one.
            if (pConvertView == null || !((String) pConvertView.getTag()).equalsIgnoreCase(number))
            {
                View view = mInflater.inflate(R.layout.item_single, pParent, false);
                ImageView img = view.findViewById(R.id.imageViewRow1);
                img.setImageResource(mIds.get(pPosition));
                TextView txt = view.findViewById(R.id.textViewRow1);
                txt.setText(SkinsSets.mSkinsLabel[pPosition]);
                // The font is loaded from assets again for every newly inflated row.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
                txt.setTypeface(font);
                RadioButton rb = view.findViewById(R.id.radioButtonRow1);
                // Cleared first so that only the row matching `selected` ends up checked.
                rb.setChecked(false);
                if (pPosition == selected)
                {
                    rb.setChecked(true);
                }
                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (isChecked)
                        {
                            selected = pPosition;
                        }
                        else
                        {
                            selected = -1;
                        }
                        // A fresh adapter makes the list rebuild every row from the new
                        // `selected`, so the row checked before no longer shows as checked.
                        setListAdapter(new SkinsAdapter(getApplicationContext(), LayoutInflater
                                .from(getApplicationContext()), SkinsSets.mSkinsResId));
                        notifyDataSetChanged();
                    }
                });
                // Records the position for the reuse check above.
                view.setTag(number);
                pConvertView = view;
            }
            return pConvertView;
        }
    }
}
