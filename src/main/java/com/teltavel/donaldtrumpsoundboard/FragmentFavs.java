/*
 * Builds the favorites screen: a grid of sound buttons plus rows for sharing, social links, a
 * random sound and the remove-ads purchase. onCreateView inflates the layout and runs the
 * inherited initUI and then initSounds. initSounds loads the favorites and a full random pool from
 * MainActivity and calls addButtonsFlat, which lays out every view in code. Tapping a grid button
 * plays its sound, and a long press opens chooseUsage to set it as ringtone or notification or to
 * drop it from favorites. refreshView rebuilds everything, and refreshBilling restyles the
 * remove-ads button from a BillingState, so it must follow the build that created removeAdsTV.
 */
package com.teltavel.donaldtrumpsoundboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FragmentFavs extends FragmentTemplate {

    /**
     * Remove-ads button. addButtonsFlat creates a new one on every build in the INIT look, and
     * refreshBilling later changes its text, background and click action.
     */
    TextView removeAdsTV;

    /**
     * Keys of soundsAll in map order, so the random button can pick a sound by index.
     */
    List<Integer> soundKeysAll;
    /**
     * Pool the random button draws from, filled by initSounds; sounds and soundKeys hold only the
     * favorites.
     */
    Map<Integer, Sound> soundsAll;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        log ("onCreate View");

        rootView = inflater.inflate(R.layout.fragment_favs, container, false);

        initUI();
        initSounds();

        return rootView;
    }


    /**
     * Reloads favorites and the random pool from the host, which is cast to MainActivity and so
     * must be one. With no activity both maps are left empty rather than null, so later code still
     * finds collections. The grid is built only while the fragment is attached, since
     * addButtonsFlat reads resources.
     */
    public void initSounds () {
        if (getActivity() != null) {
            log("ACT OK");
            sounds = ((MainActivity) getActivity()).getFavSounds();
            // soundKeys is a new list copied from the key set, so later favorite changes show up
            // only after another initSounds call.
            soundKeys = new ArrayList<>(sounds.keySet());
            log("ACT OK " + soundKeys.size());
            //make random sounds pool
            soundsAll =  ((MainActivity) getActivity()).getSoundsForFragment(999);
            soundKeysAll = new ArrayList<>(soundsAll.keySet());
        } else {
            log("ACT NULL");
            sounds = new LinkedHashMap<>();
            soundKeys = new ArrayList<>();
            log("ACT NULL " + soundKeys.size());
            //make random sounds pool
            soundsAll =  new LinkedHashMap<>();
            soundKeysAll = new ArrayList<>();
        }

        if (isAdded()) {
            addButtonsFlat(content, sounds);
        }
    }

    /**
     * Asks MainActivity to drop the favorite and reports the result in a toast. On success the
     * button is hidden with INVISIBLE rather than GONE, so it keeps its cell and the grid does not
     * shift. The grid is not rebuilt here, so the cell stays empty until the next initSounds.
     */
    public void removeFromFavs (Integer id, String soundName, TextView tv) {
        boolean success = ((MainActivity) getActivity()).removeFavorite(id);
        Toast.makeText(ctxActivity,
                success ? soundName + " " + getResources().getString(R.string.deleted) :
                        getResources().getString(R.string.try_again),
                Toast.LENGTH_SHORT).show();
        if (success) {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds every view of the screen in code: the sound grid into parent, then the share and
     * social row into shareRl, and the random and remove-ads row into randomRl. Rows are
     * horizontal LinearLayouts whose cells each carry weight 0.1, and each row's weight sum
     * decides how many cells share the width. It runs again on refresh; content, shareRl and
     * randomRl are cleared first, so views are replaced, not stacked.
     */
    @Override
    public void addButtonsFlat(RelativeLayout parent, Map<Integer, Sound> list) {
        // Worked example: width 1080, PADDING_PERCENT 15, two per column gives marginTotal 162,
        // marginOne 27, widthBt 459.
        int marginTotal = (int) (screenWidth  * PADDING_PERCENT / 100.0f);
        // Each cell pads marginOne on both sides and the wrapper adds marginOne at each edge, so
        // every gap, between cells and at the borders, is 2 * marginOne. BT_PER_COLUMN + 1 such
        // gaps fill marginTotal, hence the division by (n + 1) and then by 2.
        int marginOne = (int) (marginTotal / (BT_PER_COLUMN + 1.0f) / 2.0f);
        // widthBt is the width of one button after margins, but it only feeds the row height
        // below; the cell widths come from layout weights.
        int widthBt = (int) ((screenWidth - marginTotal)  / BT_PER_COLUMN);

        LinearLayout wrapper = new LinearLayout(ctxActivity);
        RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrapper.setPadding(marginOne, 0, marginOne, marginOne * 2);
        wrapper.setOrientation(LinearLayout.VERTICAL);

        //columns
        LinearLayout ll = null;
        LinearLayout llSpace = null;
        int counter = 0;

        // Shared by every button TextView so that it fills its padded cell.
        LinearLayout.LayoutParams tvParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        //actual button
        LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.button_width), getResources().getDimensionPixelSize(R.dimen.button_height));

        log("screen width "+ screenWidth);

        log("screen width "+ widthBt);
        // Buttons are square except with two per column, where height is half the width, e.g. 459
        // wide gives 229 high.
        int heightBt = widthBt;
        if(BT_PER_COLUMN==2){
            heightBt = (int) (widthBt*0.5f);
        }

        // Row height for grid rows. The same params are reused for the share row and the random
        // row, so those rows are heightBt high too.
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightBt);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // A spacer layout above each grid row holds an invisible filler that sets the vertical
        // gap.
        RelativeLayout.LayoutParams llParamsSpace = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llParamsSpace.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        //old sounds
        content.removeAllViews();

        for(final Map.Entry<Integer, Sound> sound:list.entrySet()){
            // A new row and spacer start at every multiple of BT_PER_COLUMN; with 2 per column,
            // sounds 0, 2 and 4 open rows.
            if ((counter % BT_PER_COLUMN) == 0) {
                ll = new LinearLayout(ctxActivity);
                // A weight sum of 0.1 per slot, with weight 0.1 per cell, gives each cell 1 /
                // BT_PER_COLUMN of the row, even when the last row has fewer real buttons.
                ll.setWeightSum(0.1f * BT_PER_COLUMN);
                ll.setOrientation(LinearLayout.HORIZONTAL);

                llSpace  = new LinearLayout(ctxActivity);
            }

            RelativeLayout forButton = new RelativeLayout(ctxActivity);
            forButton.setGravity(Gravity.CENTER_HORIZONTAL);

            forButton.setPadding(marginOne, 0, marginOne, 0);
            LinearLayout.LayoutParams forButtonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0.1f
            );

            final TextView tv=new TextView(ctxActivity);
            tv.setText(sound.getValue().getName());
            tv.setGravity(Gravity.CENTER);

            tv.setBackgroundResource(R.drawable.button);
            tv.setPadding(marginOne,marginOne,marginOne,marginOne);

            tv.setId(counter + 1);
            tv.setTypeface(customFont);

            tv.setTextColor(getResources().getColor(R.color.bt_font));



            //add callback
            tv.setOnClickListener(new View.OnClickListener() {
                // Each tap builds a new player through MainActivity.createMP, starts it and logs a
                // Play Sound event marked as a favorite. The handler captures the map entry, so it
                // plays the sound that was in the map when the grid was built.
                public void onClick(View v) {
                    MediaPlayer mp = ((MainActivity) getActivity()).createMP(getActivity(),sound.getValue().getSound());
                    mp.start();

                    Answers.getInstance().logCustom(new CustomEvent("Play Sound")
                        .putCustomAttribute("Name", sound.getValue().getName())
                        .putCustomAttribute("Favorite", "true")
                        .putCustomAttribute("Name_Favorite", sound.getValue().getName() + "_true"));
                }
            });

            //add long click callback
            tv.setOnLongClickListener(new View.OnLongClickListener(){
                // Returning true consumes the long press, so the tap handler does not also play
                // the sound.
                @Override
                public boolean onLongClick(View view) {
                    if(sound.getValue() == null){
                        log("entry getKey null");
                    }else {
                        log("entry getKey " + sound.getKey());
                    }

                    if(sound.getValue() == null){
                        log("entry getValue null");
                    }else {
                        log("entry getValue " + sound.getValue());
                    }
                    // chooseUsage also gets the button, so that removing the favorite can hide it.
                    chooseUsage(sound.getKey(), sound.getValue(), tv);

                    return true;
                }
            });

            //add button to layout
            forButton.addView(tv, tvParams);
            ll.addView(forButton, forButtonParams);

            counter++;

            // Once the counter completes a row, the spacer and then the row are added, which keeps
            // each gap above its row.
            if ((counter % BT_PER_COLUMN) == 0) {
                //create filler
                TextView spaceFiller = new TextView(ctxActivity);
                // A filler height of 2 * marginOne makes the vertical gap match the horizontal
                // one. The filler is INVISIBLE, so it keeps its size but shows nothing.
                spaceFiller.setHeight(marginOne * 2);
                spaceFiller.setText("tja");
                spaceFiller.setVisibility(View.INVISIBLE);
                llSpace.addView(spaceFiller);
                wrapper.addView(llSpace, llParamsSpace);

                wrapper.addView(ll, llParams);

                // Clearing ll marks that no row is open, so the check after the loop runs only for
                // a partial last row.
                ll = null;
            }

         }
        //if number of buttons is not divideable by number of columns
        if(ll != null) {
            // A partial last row is padded with invisible placeholders up to BT_PER_COLUMN cells.
            // For example, 5 sounds with 2 per column leave counter at 5, and 5 % 2 = 1, so there
            // is one placeholder. When the count divides evenly or the list is empty, ll is null
            // and nothing is added.
            for (int i = 0; i < BT_PER_COLUMN - (counter % BT_PER_COLUMN); i++) {
                RelativeLayout forButton = new RelativeLayout(ctxActivity);
                forButton.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams forButtonParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0.1f
                );

                TextView tv = new TextView(ctxActivity);

                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.button);
                tv.setPadding(marginOne, marginOne, marginOne, marginOne);

                tv.setId(counter + 1);
                tv.setTypeface(customFont);
                tv.setVisibility(View.INVISIBLE);

                forButton.addView(tv, tvParams);
                ll.addView(forButton, forButtonParams);
            }

            // Unlike full rows, this spacer's filler gets no fixed height and sizes to its text.
            TextView spaceFiller = new TextView(ctxActivity);
            spaceFiller.setText("tja");
            spaceFiller.setVisibility(View.INVISIBLE);
            llSpace.addView(spaceFiller);
            wrapper.addView(llSpace, llParamsSpace);

            wrapper.addView(ll, llParams);
        }
        
        // The grid goes into parent only after all its rows are built.
        parent.addView(wrapper, wrapperParams);
        
        LinearLayout ll1 = new LinearLayout(ctxActivity);
        // Four cells of weight 0.1 (share, Facebook, Twitter, Instagram) in a sum of 0.4 take a
        // quarter of the width each.
        ll1.setWeightSum(0.4f);
        ll1.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout forButton = new RelativeLayout(ctxActivity);
        forButton.setGravity(Gravity.CENTER_HORIZONTAL);

        // Outer cells pad 2 * marginOne on the screen edge and marginOne inside, for example 54
        // and 27 px when marginOne is 27; the Instagram cell mirrors this on the right.
        forButton.setPadding(marginOne * 2, marginOne * 2, marginOne , 0);
        LinearLayout.LayoutParams forButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.1f
        );

        TextView tv=new TextView(ctxActivity);
        tv.setText(getResources().getString(R.string.icon_share));
        tv.setGravity(Gravity.CENTER);

        tv.setBackgroundResource(R.drawable.button_share);
        tv.setPadding(marginOne, marginOne, marginOne, marginOne);

        tv.setId(counter + 1);
        tv.setTypeface(fontAwesome);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shae_bt_text_size));
        tv.setTextColor(getResources().getColor(R.color.bt_font));

        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sends plain text, with subject and body from string resources, through a chooser
                // so the user picks the target app; a Share event is then logged.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");
                String subject = getString(R.string.share_subject);
                String body = getString(R.string.share_string);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                Intent sendIntentChoose = Intent.createChooser(sendIntent, "Select Application");
                startActivity(sendIntentChoose);

                Answers.getInstance().logCustom(new CustomEvent("Share")
                        .putCustomAttribute("View", "Favorites"));
            }
        });

        //add share button
        forButton.addView(tv, tvParams);
        ll1.addView(forButton, forButtonParams);

        RelativeLayout forButton2 = new RelativeLayout(ctxActivity);
        forButton2.setGravity(Gravity.CENTER_HORIZONTAL);

        forButton2.setPadding(marginOne, marginOne * 2, marginOne * 2, 0);
        LinearLayout.LayoutParams forButton2Params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.1f
        );

        // removeAdsTV is created here but placed in the random row further down. It starts in the
        // INIT look, so every rebuild resets it until refreshBilling runs again.
        removeAdsTV=new TextView(ctxActivity);
        removeAdsTV.setText(getButtonString(getRemoveAdsString(BillingState.INIT)));
        removeAdsTV.setGravity(Gravity.CENTER);

        removeAdsTV.setBackgroundResource(R.drawable.button_share);
        removeAdsTV.setPadding(marginOne, marginOne, marginOne, marginOne);

        removeAdsTV.setId(counter + 1);
        removeAdsTV.setTypeface(customFont);

        removeAdsTV.setTextColor(getResources().getColor(R.color.bt_font));

        removeAdsTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeToast(getResources().getString(R.string.remove_ads_init_text));
            }
        });

        //new Facebook button
        RelativeLayout forButtonFB = new RelativeLayout(ctxActivity);
        forButtonFB.setGravity(Gravity.CENTER_HORIZONTAL);

        forButtonFB.setPadding(marginOne, marginOne * 2, marginOne , 0);
        LinearLayout.LayoutParams forButtonParamsFB = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.1f
        );

        TextView tvFB=new TextView(ctxActivity);
        tvFB.setText(getResources().getString(R.string.icon_fb));
        tvFB.setGravity(Gravity.CENTER);

        tvFB.setBackgroundResource(R.drawable.button_fb);
        tvFB.setPadding(marginOne, marginOne, marginOne, marginOne);

        tvFB.setId(counter + 1);
        tvFB.setTypeface(fontAwesome);
        tvFB.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shae_bt_text_size));
        tvFB.setTextColor(getResources().getColor(R.color.bt_font));

        tvFB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the address from getFacebookPageURL with ACTION_VIEW and leaves the choice
                // of app to the system.
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = getFacebookPageURL(ctxActivity);
                facebookIntent.setData(Uri.parse(facebookUrl));
                startActivity(facebookIntent);

                Answers.getInstance().logCustom(new CustomEvent("Facebook")
                        .putCustomAttribute("View", "Favorites"));
            }
        });

        //add Facebook button
        forButtonFB.addView(tvFB, tvParams);
        ll1.addView(forButtonFB, forButtonParamsFB);

        //new Twitter button
        RelativeLayout forButtonTW = new RelativeLayout(ctxActivity);
        forButtonTW.setGravity(Gravity.CENTER_HORIZONTAL);

        forButtonTW.setPadding(marginOne, marginOne * 2, marginOne , 0);
        LinearLayout.LayoutParams forButtonParamsTW = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.1f
        );

        TextView tvTW=new TextView(ctxActivity);
        tvTW.setText(getResources().getString(R.string.icon_tw));
        tvTW.setGravity(Gravity.CENTER);

        tvTW.setBackgroundResource(R.drawable.button_tw);
        tvTW.setPadding(marginOne, marginOne, marginOne, marginOne);

        tvTW.setId(counter + 1);
        tvTW.setTypeface(fontAwesome);
        tvTW.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shae_bt_text_size));
        tvTW.setTextColor(getResources().getColor(R.color.bt_font));

        tvTW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when nothing handles the twitter
                // scheme, and the catch then opens the web profile. The Twitter event is logged on
                // both paths.
                try {
                    // get the Twitter app if possible
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="
                            + getResources().getString(R.string.twitter_user)));
                    startActivity(intent);
                } catch (Exception e) {
                    // no Twitter app, revert to browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/"
                                    + getResources().getString(R.string.twitter_user))));
                }

                Answers.getInstance().logCustom(new CustomEvent("Twitter")
                        .putCustomAttribute("View", "Favorites"));
            }
        });

        //add Twitter button
        forButtonTW.addView(tvTW, tvParams);
        ll1.addView(forButtonTW, forButtonParamsTW);

        //new Instagram button
        RelativeLayout forButtonInsta = new RelativeLayout(ctxActivity);
        forButton.setGravity(Gravity.CENTER_HORIZONTAL);

        forButtonInsta.setPadding(marginOne, marginOne * 2, marginOne * 2 , 0);
        LinearLayout.LayoutParams forButtonParamsInsta = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.1f
        );

        TextView tvInsta=new TextView(ctxActivity);
        tvInsta.setText(getResources().getString(R.string.icon_insta));
        tvInsta.setGravity(Gravity.CENTER);

        tvInsta.setBackgroundResource(R.drawable.button_insta);
        tvInsta.setPadding(marginOne, marginOne, marginOne, marginOne);

        tvInsta.setId(counter + 1);
        tvInsta.setTypeface(fontAwesome);
        tvInsta.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shae_bt_text_size));
        tvInsta.setTextColor(getResources().getColor(R.color.bt_font));

        tvInsta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same fallback as the Twitter button: on any exception from the first
                // startActivity, the plain profile URL is opened instead.
                try {
                    // get the Instagram app if possible
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/"
                            + getResources().getString(R.string.insta_user)));
                    startActivity(intent);
                } catch (Exception e) {
                    // no Instagram app, revert to browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/"
                                    + getResources().getString(R.string.insta_user))));
                }

                Answers.getInstance().logCustom(new CustomEvent("Instagram")
                        .putCustomAttribute("View", "Favorites"));
            }
        });

        //add Instagram button
        forButtonInsta.addView(tvInsta, tvParams);
        ll1.addView(forButtonInsta, forButtonParamsInsta);

        //find layout for share + buttons
        RelativeLayout forShare = (RelativeLayout) rootView.findViewById(R.id.shareRl);
        // Cleared before the row is added so that repeated builds leave a single row; randomRl
        // below is handled the same way.
        forShare.removeAllViews();
        forShare.addView(ll1, llParams);

        //random one

        LinearLayout ll2 = new LinearLayout(ctxActivity);
        // The random row uses the grid's weight sum: the random and remove-ads buttons are each
        // as wide as one grid button.
        ll2.setWeightSum(BT_PER_COLUMN * 0.1f);
        ll2.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout forButtonR = new RelativeLayout(ctxActivity);
        forButtonR.setGravity(Gravity.CENTER_HORIZONTAL);

        forButtonR.setPadding(marginOne * 2, marginOne * 2, marginOne * 2 , 0);
        LinearLayout.LayoutParams forButtonParamsR = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.1f
        );

        TextView tvR=new TextView(ctxActivity);
        tvR.setText("Random Trump");
        tvR.setGravity(Gravity.CENTER);

        tvR.setBackgroundResource(R.drawable.button_share);
        tvR.setPadding(marginOne, marginOne, marginOne, marginOne);

        tvR.setId(counter + 1);
        tvR.setTypeface(customFont);

        tvR.setTextColor(getResources().getColor(R.color.bt_font));

        tvR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picks a uniform index into soundKeysAll (a pool of 40 keys gives 0 to 39), looks
                // the sound up in soundsAll and plays it through a new player. Two events are
                // logged: a Play Sound named Random and a separate Random Button count.
                Random r = new Random();

                int rnd = r.nextInt(soundKeysAll.size());
                log("RND " + soundKeysAll.size());
                log("RND " + rnd);
                log("RND " + String.valueOf(soundKeysAll.get(rnd)));
                Sound s = soundsAll.get(soundKeysAll.get(rnd));

                MediaPlayer mp = ((MainActivity) getActivity()).createMP(getActivity(),s.getSound());
                mp.start();

               Answers.getInstance().logCustom(new CustomEvent("Play Sound")
                        .putCustomAttribute("Name", "Random")
                        .putCustomAttribute("Name_Favorite", "Random"));

                Answers.getInstance().logCustom(new CustomEvent("Random Button"));
            }
        });

        //add button to layout
        forButtonR.addView(tvR, tvParams);
        ll2.addView(forButtonR, forButtonParamsR);

        //add remove ads button beside it
        forButton2.addView(removeAdsTV, tvParams);
        ll2.addView(forButton2, forButton2Params);

        //find layout for random button
        RelativeLayout forRandom = (RelativeLayout) rootView.findViewById(R.id.randomRl);
        forRandom.removeAllViews();
        forRandom.addView(ll2, llParams);

    }

    /**
     * Builds the page address from the fb_user string resource.
     */
    public String getFacebookPageURL(Context context) {
        return "https://www.facebook.com/" + getResources().getString(R.string.fb_user);
    }

    /**
     * Shows a single-choice dialog with ringtone, notification and remove-favorite items.
     * checkedItem -1 leaves nothing preselected, so the first tap is the choice. Index 0 and 1
     * hand the sound to the inherited setRingtone and setNotification, 2 calls removeFromFavs, and
     * the dialog closes after any tap.
     */
    public void chooseUsage(final int id, final Sound sound, final TextView tv) {
        AlertDialog.Builder singlechoicedialog = new AlertDialog.Builder(getActivity());

        // list of the items to be displayed.
        final CharSequence[] choiceItems = { getResources().getString(R.string.ringtone),
                getResources().getString(R.string.notification),
                getResources().getString(R.string.rem_fav)};
        singlechoicedialog.setTitle(getResources().getString(R.string.use_as));

        int checkedItem = -1;
        singlechoicedialog.setSingleChoiceItems(choiceItems, checkedItem, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if(item == 0) {
                        setRingtone(sound.getSound(), sound.getName());
                    } else if(item == 1) {
                        setNotification(sound.getSound(), sound.getName());
                    } else if(item == 2) {
                        removeFromFavs(id, sound.getName(), tv);
                    }
                    dialog.cancel();
                }
            });

        AlertDialog alert_dialog = singlechoicedialog.create();
        alert_dialog.show();
    }

    /**
     * Returns an icon glyph plus a label from resources while the fragment is attached. When it is
     * detached, fixed English text is returned instead, because getResources throws outside an
     * attached fragment.
     */
    public String getRemoveAdsString(BillingState bs) {
        switch (bs) {
            case INIT:
                return (isAdded()) ? getResources().getString(R.string.icon_init) + " " +
                        getResources().getString(R.string.remove_ads_init) : "\uF021 Loading...";
            case READY:
                return (isAdded()) ? getResources().getString(R.string.icon_remove) + " " +
                        getResources().getString(R.string.remove_ads_ready) : "\uF05E Remove ads";
            case PURCHASED:
                return (isAdded()) ? getResources().getString(R.string.icon_check) + " " +
                        getResources().getString(R.string.remove_ads_purchased) : "\uF00C Ads are removed!";
            case ERROR:
                return (isAdded()) ? getResources().getString(R.string.icon_error) + " " +
                        getResources().getString(R.string.remove_ads_error) : "\uF0E7 Error";
            default:return  (isAdded()) ? getResources().getString(R.string.icon_error) + " " +
                    getResources().getString(R.string.remove_ads_error) : "\uF0E7 Error";
        }
    }

    /**
     * Reads the current state from MainActivity and applies it, using the removeAdsTV made by an
     * earlier addButtonsFlat.
     */
    public void refreshBilling() {
        BillingState bs = ((MainActivity) getActivity()).getAdsBillingState();
        refreshBilling(bs);

    }

    /**
     * Reloads both sound maps and rebuilds every view, which also resets the remove-ads button to
     * INIT.
     */
    public void refreshView() {
        log("REFRESH VIEWS");
        initSounds();
    }

    /**
     * Sets the text, background and click action of removeAdsTV together, so each state fully
     * replaces the previous one. Only READY hands the click to MainActivity.removeAdsButton. INIT,
     * PURCHASED and ERROR just show a toast, and ERROR and default share the error toast.
     */
    public void refreshBilling(BillingState bs) {
        switch (bs) {
            case INIT:
                removeAdsTV.setText(getButtonString(getRemoveAdsString(bs)));
                removeAdsTV.setBackgroundResource(R.drawable.button_share);

                removeAdsTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        makeToast(getResources().getString(R.string.remove_ads_init_text));
                    }
                });

                break;
            case READY:
                removeAdsTV.setText(getButtonString(getRemoveAdsString(bs)));
                removeAdsTV.setBackgroundResource(R.drawable.button_ready);
                removeAdsTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).removeAdsButton();
                    }
                });

                break;
            case PURCHASED:
                removeAdsTV.setText(getButtonString(getRemoveAdsString(bs)));
                removeAdsTV.setBackgroundResource(R.drawable.button_purchased);
                removeAdsTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        makeToast(getResources().getString(R.string.remove_ads_purchased_text));
                    }
                });
                break;
            case ERROR:
                removeAdsTV.setText(getButtonString(getRemoveAdsString(bs)));
                removeAdsTV.setBackgroundResource(R.drawable.button_share);
                removeAdsTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        makeToast(getResources().getString(R.string.remove_ads_error_text));
                    }
                });
                break;
            default:
                removeAdsTV.setText(getButtonString(getRemoveAdsString(bs)));
                removeAdsTV.setBackgroundResource(R.drawable.button_share);
                removeAdsTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        makeToast(getResources().getString(R.string.remove_ads_error_text));
                    }
                });
                break;
        }

    }

}
