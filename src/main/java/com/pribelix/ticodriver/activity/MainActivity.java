/*
 * Runs the driver's main screen: a toolbar, a fragment container that starts on
 * SchoolListFragment, and a side drawer whose rows come from a list of Drawer entries rebuilt from
 * MySharedPreferences each time the drawer opens. Drawer rows swap fragments, start other
 * activities or intents, request the driver's score, or log out through a confirmation dialog.
 * Server calls go through GetWebService with a request-type constant, and each reply comes back to
 * onWebServiceResult, which switches on that constant. onCreate must create mDrawerToggle before
 * onPostCreate and onConfigurationChanged use it.
 */
package com.pribelix.ticodriver.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.adapter.DrawerAdapter;
import com.pribelix.ticodriver.fragment.ContactUsFragment;
import com.pribelix.ticodriver.fragment.InboxFragment;
import com.pribelix.ticodriver.fragment.SchoolListFragment;
import com.pribelix.ticodriver.interfaces.ToolbarInterface;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.Drawer;
import com.pribelix.ticodriver.services.LocationService;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ToolbarInterface, WebServiceCallback {
    Toolbar toolbar;
    TextView titleTv;
    MySharedPreferences myPref;
    DrawerLayout mDrawerLayout;
    ImageView appLogoDrawer;
    ImageView cloud1, sunny;
    LinearLayout llDrawer;
    ImageView homeDrawer, schoolDrawer;
    RecyclerView drawerRec;
    ArrayList<Drawer> drawers;
    /**
     * Row kinds passed to each Drawer entry: NORMAL_ITEM_TYPE for a clickable row with title and
     * icon, LINE_ITEM_TYPE for the bare entries placed between groups.
     */
    private static final int NORMAL_ITEM_TYPE = 0;
    private static final int LINE_ITEM_TYPE = 1;
    ActionBarDrawerToggle mDrawerToggle;
    AlertDialog exitDialog;
    DrawerAdapter drawerAdapter;
    /**
     * Request tags handed to GetWebService and matched against the type passed to
     * onWebServiceResult, so each reply reaches the right branch.
     */
    private static final int MY_POINT_TYPE = 0;
    private static final int PUSH_TYPE = 1;

    /**
     * Builds the layout, loads the first fragment, sets up the drawer list, sizing and animation,
     * then sends the push registration id if it has not yet been accepted.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleTv = (TextView) findViewById(R.id.toolbarTitle);
        // The starting title is the same string as the school list drawer entry, matching the
        // fragment loaded just below.
        titleTv.setText("لیست مدارس");
        myPref = new MySharedPreferences(this);
        final Fragment fragment = new SchoolListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment).commit();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        appLogoDrawer = (ImageView) findViewById(R.id.appLogo);
        homeDrawer = (ImageView) findViewById(R.id.homeDrawer);
        schoolDrawer = (ImageView) findViewById(R.id.schoolDrawer);
        cloud1 = (ImageView) findViewById(R.id.cloud1);
        sunny = (ImageView) findViewById(R.id.sunny);
        drawerRec = (RecyclerView) findViewById(R.id.lvDrawer);
        drawerRec.setLayoutManager(new LinearLayoutManager(this));
       // Must run before the adapter is built, because it creates the drawers list on the first
       // call.
       initDrawerList();
        drawerAdapter = new DrawerAdapter(this, drawers);
        drawerRec.setAdapter(drawerAdapter);

        try {
            // Drawer takes three quarters of the screen width on wide enough screens
            llDrawer = (LinearLayout) findViewById(R.id.drawer);

            // Integer math: a 720 px wide screen gives 720 / 4 * 3 = 540, which is over 400, so
            // the drawer becomes 540 px wide. A 480 px screen gives 360, so the layout's own width
            // is kept.
            int width = this.getResources().getDisplayMetrics().widthPixels / 4 * 3;
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) llDrawer.getLayoutParams();
            if (width > 400) {
                params.width = width;
                llDrawer.setLayoutParams(params);
            }

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawerOpen, R.string.drawerClose) {
                // slideOffset runs from 0 (closed) to 1 (open), so every offset below shrinks to
                // zero when the drawer is fully open.
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    Log.d("slideeee", slideOffset + "");
                    // 720 degrees means the logo turns twice around its vertical axis over one
                    // full open or close.
                    appLogoDrawer.setRotationY(slideOffset * 720);

                    // With a width of 1080, a closed drawer (offset 0) places the cloud 1080 / 4 *
                    // 3 = 810 px to the right. It slides back to 0 as the drawer opens.
                    cloud1.animate().translationX(Math.round(-(Utils.getScreenWidth(MainActivity.this) / 4 * 3) * (slideOffset - 1))).setDuration(0);
                    // Same width of 1080: closed gives 1080 / 4 * (0 - 1) = -270 px, so the sun
                    // starts left of its place and moves right as the drawer opens.
                    sunny.animate().translationX(Math.round(Utils.getScreenWidth(MainActivity.this) / 4 * 1 * (slideOffset - 1))).setDuration(0);

                    // Closed gives 1080 / 9 * (0 - 1) = -120 px, so the sun also starts above its
                    // place and drops as the drawer opens.
                    sunny.animate().translationY(Math.round(Utils.getScreenWidth(MainActivity.this) / 9 * 1 * (slideOffset - 1))).setDuration(0);

                    sunny.setRotation(slideOffset * 720);
                }


                /**
                 * Called when a drawer has settled in a completely open state.
                 * The drawer is interactive at this point.
                 *
                 * @param drawerView Drawer view that is now open
                 */

                @Override
                public void onDrawerOpened(View drawerView) {
                    // The list is rebuilt on every open so the driver-name row shows the names
                    // currently stored, for example after an edit made in UltraRegisterActivity.
                    super.onDrawerOpened(drawerView);
                    supportInvalidateOptionsMenu();
                    initDrawerList();
                    drawerAdapter.notifyDataSetChanged();
                }

                /**
                 * Called when a drawer has settled in a completely closed state.
                 *
                 * @param drawerView Drawer view that is now closed
                 */

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Invalidating the options menu makes the toolbar menu be rebuilt after the
                    // drawer state changes.
                    super.onDrawerClosed(drawerView);
                    supportInvalidateOptionsMenu();
                }
            };

            mDrawerLayout.addDrawerListener(mDrawerToggle);


        } catch (Exception e) {
            e.getStackTrace();
        }
        LinearLayout drawerHeader = (LinearLayout) findViewById(R.id.drawerHeader);
        drawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Send registeration id to server
        if (!myPref.getIsRegIdSend2Server() && myPref.getPushToken().length() > 0) {
            // The request is sent only while the stored flag is false and a push token exists. The
            // PUSH_TYPE branch of onWebServiceResult sets the flag, so a refused or unanswered
            // request is tried again on a later onCreate.
            GetWebService webService = new GetWebService(this, PUSH_TYPE);
            JSONObject json = new JSONObject();
            try {
                json.put("do", "regid");
                json.put("usertype", "driver");
                json.put("oid", myPref.getAccountId());
                json.put("token", myPref.getToken());
                json.put("regid", myPref.getPushToken());

                webService.getWebService(WebUrl.BASE_URL, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after onCreate, so mDrawerToggle already exists when syncState is called.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Passes the new configuration on so the drawer toggle can adjust itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Returning true shows the menu inflated from menu_main.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The menuDrawer item opens or closes the drawer by hand. Any other item falls through to the
     * superclass, whose return value becomes the result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();

        switch (id) {
            case R.id.menuDrawer:
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                } else {
                    mDrawerLayout.openDrawer(llDrawer);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Called through ToolbarInterface. With visiblity false the toolbar is GONE and takes no
     * layout space, but the title text is still updated.
     */
    @Override
    public void setToolbarTitle(String title, boolean visiblity) {
        if (visiblity) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        titleTv.setText(title);
    }

    /**
     * Clears and refills the same list object that onCreate passed to DrawerAdapter, instead of
     * assigning a new one. On the first call, from onCreate, it creates the list instead. Rows are
     * added in display order, and each click handler also closes the drawer if it is open.
     */
    private void initDrawerList() {
        if(null!=drawers){
            drawers.clear();
        }else{
            drawers = new ArrayList<>();
        }

        //+++++++++++++++++++++++ Driver Name ++++++++++++++++++++++++++++++++++++++++++++
        String driverName = "نام راننده";
        // The stored name replaces the placeholder only when both first and last name are
        // non-empty. A single missing part keeps the placeholder.
        if (myPref.getFirstName().length() > 0 && myPref.getLastName().length() > 0) {
            driverName = myPref.getFirstName() + " " + myPref.getLastName();
        }
        drawers.add(new Drawer(1, NORMAL_ITEM_TYPE, driverName, ContextCompat.getDrawable(this, R.drawable.ic_driver), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }));
        //+++++++++++++++++++++++ List Of School ++++++++++++++++++++++++++++++++++++++++++++
        drawers.add(new Drawer(4, NORMAL_ITEM_TYPE, "لیست مدارس", ContextCompat.getDrawable(this, R.drawable.ic_school_menu), new View.OnClickListener() {
            // When SchoolListFragment is not the resumed fragment, the activity restarts itself
            // instead of swapping fragments. The new instance's onCreate loads a fresh
            // SchoolListFragment with an empty back stack, and finish() removes the old instance.
            @Override
            public void onClick(View v) {

                if (!SchoolListFragment.isResume) {
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }
            }
        }));

        drawers.add(new Drawer(LINE_ITEM_TYPE));

        //+++++++++++++++++++++++ Edit data ++++++++++++++++++++++++++++++++++++++++++++

        drawers.add(new Drawer(2, NORMAL_ITEM_TYPE, "ویرایش اطلاعات", ContextCompat.getDrawable(this, R.drawable.ic_edit), new View.OnClickListener() {
            // Opens UltraRegisterActivity on top of this one without finishing it, so returning
            // shows this screen again. The drawer then rebuilds the name row on its next open.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UltraRegisterActivity.class);
                startActivity(intent);
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }
            }
        }));


        //+++++++++++++++++++++++ Inbox ++++++++++++++++++++++++++++++++++++++++++++

        drawers.add(new Drawer(4, NORMAL_ITEM_TYPE, "صندوق پیام", ContextCompat.getDrawable(this, R.drawable.ic_post_box), new View.OnClickListener() {
            // The inbox replaces the current fragment only when it is not already resumed, so
            // repeated taps stack no duplicates. addToBackStack lets Back return to the previous
            // fragment.
            @Override
            public void onClick(View v) {

                if (!InboxFragment.isResume) {

                    final Fragment fragment = new InboxFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                }
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }
            }
        }));
        //+++++++++++++++++++++++ My Score ++++++++++++++++++++++++++++++++++++++++++++
        drawers.add(new Drawer(3, NORMAL_ITEM_TYPE, "امتیاز من", ContextCompat.getDrawable(this, R.drawable.ic_star), new View.OnClickListener() {
            // The progress dialog shown here is dismissed in every MY_POINT_TYPE branch of
            // onWebServiceResult. The request is sent even if building the JSON failed.
            @Override
            public void onClick(View v) {
                GetWebService webService = new GetWebService(MainActivity.this, MY_POINT_TYPE);
                JSONObject json = new JSONObject();
                try {
                    json.put("do", "point");
                    json.put("usertype", "driver");
                    json.put("token", myPref.getToken());
                    json.put("oid", myPref.getAccountId());
                    showProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                webService.getWebService(WebUrl.BASE_URL, json);
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }

            }
        }));
        drawers.add(new Drawer(LINE_ITEM_TYPE));
        //+++++++++++++++++++++++ Acquaint to others ++++++++++++++++++++++++++++++++++++++++++++

        drawers.add(new Drawer(6, NORMAL_ITEM_TYPE, "معرفی به دیگران", ContextCompat.getDrawable(this, R.drawable.ic_share), new View.OnClickListener() {
            // ACTION_SEND with type text/plain lets the system offer any app that can share plain
            // text.
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "سلام. با استفاده از اپلیکیشن تیکو می تونی موقعیت سرویس مدرسه بچه ها رو ببینی. \nwebsite.example/download.php");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }
            }
        }));
        //+++++++++++++++++++++++ FAQ ++++++++++++++++++++++++++++++++++++++++++++

        drawers.add(new Drawer(7, NORMAL_ITEM_TYPE, "سوالات متداول", ContextCompat.getDrawable(this, R.drawable.ic_question), new View.OnClickListener() {
            // An ACTION_VIEW intent opens the page in whatever app handles the URL. If
            // startActivity throws, for example when no app can handle it, the exception is caught
            // silently.
            @Override
            public void onClick(View v) {
                try {
                    String url = "http://website.example/faq.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                        mDrawerLayout.closeDrawer(llDrawer);
                    }
                } catch (Exception e) {
                }
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }
            }
        }));

        //+++++++++++++++++++++++ Contact Us ++++++++++++++++++++++++++++++++++++++++++++

        drawers.add(new Drawer(6, NORMAL_ITEM_TYPE, "تماس با پشتیبانی", ContextCompat.getDrawable(this, R.drawable.ic_phone), new View.OnClickListener() {
            // Works like the inbox row: ContactUsFragment is added only when it is not resumed,
            // and it goes on the back stack so Back returns to the prior fragment.
            @Override
            public void onClick(View v) {

                if (!ContactUsFragment.isResume) {

                    final Fragment fragment = new ContactUsFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, fragment).addToBackStack(null).commit();
                }
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }
            }
        }));
        //+++++++++++++++++++++++ Help ++++++++++++++++++++++++++++++++++++++++++++

        drawers.add(new Drawer(9, NORMAL_ITEM_TYPE, "راهنما", ContextCompat.getDrawable(this, R.drawable.ic_info), new View.OnClickListener() {
            // Opens the help page with ACTION_VIEW, and any exception from startActivity is caught
            // silently.
            @Override
            public void onClick(View v) {
                try {
                    String url = "http://website.example/help.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                        mDrawerLayout.closeDrawer(llDrawer);
                    }
                } catch (Exception e) {
                }
            }
        }));

        //+++++++++++++++++++++++ about ++++++++++++++++++++++++++++++++++++++++++++

        drawers.add(new Drawer(8, NORMAL_ITEM_TYPE, "درباره تیکو", ContextCompat.getDrawable(this, R.drawable.ic_tico), new View.OnClickListener() {
            // Opens the about page the same way as the help row.
            @Override
            public void onClick(View v) {
                try {
                    String url = "http://website.example/about.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                        mDrawerLayout.closeDrawer(llDrawer);
                    }
                } catch (Exception e) {
                }
            }
        }));

        // The logout row only opens the confirmation dialog. The actual logout happens in that
        // dialog's positive button.
        drawers.add(new Drawer(9, NORMAL_ITEM_TYPE, "خروج", ContextCompat.getDrawable(this, R.drawable.ic_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
                if (mDrawerLayout.isDrawerOpen(llDrawer)) {
                    mDrawerLayout.closeDrawer(llDrawer);
                }
            }
        }));


    }

    /**
     * Builds and shows the logout confirmation. Confirming clears the stored account fields, stops
     * LocationService, starts FirstActivity and finishes this activity. Cancel only dismisses the
     * dialog.
     */
    private void exitDialog() {

        // The result is kept in the exitDialog field so the show listener below can reach the
        // dialog's window for the scale animation.
        exitDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("خروج از حساب کاربری")
                .setPositiveButton("خروج", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        myPref.putPhoneNum("");
                        myPref.putToken("");
                        myPref.putAccountId("");
                        myPref.putEmail("");
                        myPref.putCarTypeId(0);
                        myPref.putCarType("");
                        myPref.putFirstName("");
                        myPref.putLastName("");
                        // Stop LocationService If it was running
                        Intent intent = new Intent(MainActivity.this, LocationService.class);
                        // stopService does nothing if the service is not running, so logout works
                        // whether or not location tracking was active.
                        stopService(intent);
                        startActivity(new Intent(MainActivity.this, FirstActivity.class));
                        // finish() removes this screen so Back from FirstActivity cannot return to
                        // the logged-out main screen.
                        finish();
                    }
                })
                .setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Button styling is done on show because the dialog's buttons can only be reached after
        // the dialog is shown. The window scales from 0 to full size on both axes over 400 ms,
        // slowing down at the end.
        exitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ObjectAnimator oaX = ObjectAnimator.ofFloat(exitDialog.getWindow().getDecorView(), View.SCALE_X, 0.0f, 1.0f).setDuration(400);
                ObjectAnimator oaY = ObjectAnimator.ofFloat(exitDialog.getWindow().getDecorView(), View.SCALE_Y, 0.0f, 1.0f).setDuration(400);
                oaX.setInterpolator(new DecelerateInterpolator());
                oaY.setInterpolator(new DecelerateInterpolator());
                oaX.start();
                oaY.start();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // A 5 px side margin on each button keeps the two styled buttons apart.
                params.setMargins(5, 0, 5, 0);
                Button btn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);

                btn.setLayoutParams(params);
                btn.setBackgroundResource(R.drawable.student_insert_box);
                btn.setTextColor(Color.WHITE);

                Button btnNegative = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setBackgroundResource(R.drawable.student_insert_box);
                btnNegative.setLayoutParams(params);
                btnNegative.setTextColor(Color.WHITE);
            }
        });

        exitDialog.show();
    }

    /**
     * Shows the server's score message in a dialog with a single close button, using the same
     * pop-in animation and button styling as the logout dialog.
     */
    private void myPointDialog(String point) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 10, 15, 10);
        LinearLayout layout = new LinearLayout(this);
        layout.setPadding(10, 10, 10, 10);
        layout.setLayoutParams(params);
        // The empty padded LinearLayout set as the view adds room below the message. The message
        // text is exactly the string the server returned.
        final AlertDialog pointDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setView(layout)
                .setTitle("امتیاز من")
                .setMessage(point)
                .setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        pointDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ObjectAnimator oaX = ObjectAnimator.ofFloat(pointDialog.getWindow().getDecorView(), View.SCALE_X, 0.0f, 1.0f).setDuration(400);
                ObjectAnimator oaY = ObjectAnimator.ofFloat(pointDialog.getWindow().getDecorView(), View.SCALE_Y, 0.0f, 1.0f).setDuration(400);
                oaX.setInterpolator(new DecelerateInterpolator());
                oaY.setInterpolator(new DecelerateInterpolator());
                oaX.start();
                oaY.start();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(5, 0, 5, 0);
                Button btn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setLayoutParams(params);
                btn.setBackgroundResource(R.drawable.student_insert_box);
                btn.setTextColor(Color.WHITE);

                Button btnNegative = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setBackgroundResource(R.drawable.student_insert_box);
                btnNegative.setLayoutParams(params);
                btnNegative.setTextColor(Color.WHITE);
            }
        });
        pointDialog.show();
    }

    /**
     * Helper method to normalize phone numbers to a common format.
     */
    public String normalizePhoneNumber(String number) {
        // Strip out any dash or brackets or spaces in the number string
        String fixedNumber = number.replaceAll("[^+0-9]", "");

        // Get the country code of this country
        String country_code = "98";

        // If number begins with a single zero, replace it with the country code. Eg: 09123456789 -> +989123456789
        if ((fixedNumber.substring(0, 1).compareTo("0") == 0) && (fixedNumber.substring(1, 2).compareTo("0") != 0)) {
            // Requires at least two characters after stripping, because the second character is
            // read. A number that starts with "+" or with "00" skips this step.
            fixedNumber = "+" + country_code + fixedNumber.substring(1);
        }

        // Replaces up to four leading zeros with "+", so "00989123456789" becomes "+989123456789".
        // A number already rewritten above starts with "+" and is left as it is.
        fixedNumber = fixedNumber.replaceAll("^[0]{1,4}", "+");

        return fixedNumber;
    }

    /**
     * Both request types treat an "error" value of zero or less as success. For MY_POINT_TYPE, a
     * missing field, a JSON error or a null reply ends in the catch, which dismisses the progress
     * dialog and shows nothing else.
     */
    @Override
    public void onWebServiceResult(JSONObject jsonObject, int WebServiceType) {
        int errorId;
        switch (WebServiceType) {
            case MY_POINT_TYPE:
                try {
                    errorId = jsonObject.getInt("error");
                    if (errorId <= 0) {
                        String materialText = jsonObject.getString("msg");

                        myPointDialog(materialText);


                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(this, "خطایی رخ داداه است.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    dismissProgressDialog();
                }
                break;
            case PUSH_TYPE:
                try {
                    errorId = jsonObject.getInt("error");
                    if (errorId <= 0) {
                        myPref.putIsRegIdSend2Server(true);
                    } else {
                        myPref.putIsRegIdSend2Server(false);
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                }
                break;
        }
    }

    /**
     * Back first closes an open drawer. Only with the drawer closed does it reach the superclass,
     * which pops a fragment added with addToBackStack or leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(llDrawer)) {
            mDrawerLayout.closeDrawer(llDrawer);
        } else {
            super.onBackPressed();
        }
    }
}
