/*
 * Shows today's check-in dashboard for the current account: it inflates the layout, binds its
 * widgets and fills them from the user info that Domain.getMyData delivers. cleanupData switches
 * every tappable area between login navigation and the logged-in actions. An
 * AccountChangeListener, set up when the view is built and released in onDestroy, either reloads
 * everything or only refreshes the signature when the account changes. Tapping the lock area
 * records today's check-in; on success the progress and streak are bumped locally, the data is
 * reloaded and a result dialog is shown. When shown as a dialog, no view is built and nothing
 * loads. The options menu holds an unread-message badge whose count is kept in a field until the
 * badge exists.
 */
package com.belvatro.iot.presenter.page.statistics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.AccountChangeListener;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.presenter.modle.widget.UpView;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.setting.SysmsgActivity;
import com.belvatro.iot.presenter.page.setting.UserHomeActivity;
import com.belvatro.iot.presenter.page.setting.UserProfileActivity;
import com.belvatro.iot.presenter.page.setting.UserSignatureSettingFragment;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTUserInfo;

import rx.Subscriber;
import rx.functions.Action1;

public class TodayFragment extends DialogFragment
{
   /**
    * Row value views; handleItemDataClick pairs five of them with table rows by array position,
    * while setRecordData and cleanupData write their text.
    */
   private TextView etmakedeal,etvisit,etqq,etemail,etphone,tvseeanis,tvalready,tvsbthing,tvcontinue;
    private TextView tvbelowlock,tvbaselineone,tvrecordwords,tvsetting,tvlogin,tvaddresult;
    private ImageView ivlock;
    private LinearLayout llbaselinetwo;
    private SeekBar pbmeasure;
    private TableLayout tlresult;
    private SimpleDraweeView ivheader;
    /**
     * Created each time the view is built and unhooked in onDestroy.
     */
    AccountChangeListener listener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // In dialog mode the base DialogFragment view is used, so none of the widget fields are
        // bound; the methods that write to widgets rely on the non-dialog path.
        return getShowsDialog() ? super.onCreateView(inflater, container, savedInstanceState) : getTodayView();
    }
    private View getTodayView()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_today,null);
        etmakedeal = (TextView) v.findViewById(R.id.etmakedeal);
        etvisit = (TextView) v.findViewById(R.id.etvisit);
        etqq = (TextView) v.findViewById(R.id.etqq);
        etemail = (TextView) v.findViewById(R.id.etemail);
        etphone = (TextView) v.findViewById(R.id.etphone);
        tvseeanis = (TextView) v.findViewById(R.id.tvseeanis);
        tvalready = (TextView) v.findViewById(R.id.tvalready);
        pbmeasure = (SeekBar) v.findViewById(R.id.pbmeasure);
        tvsbthing = (TextView) v.findViewById(R.id.tvsbthing);
        tvcontinue = (TextView) v.findViewById(R.id.tvcontinue);
        tvbelowlock = (TextView) v.findViewById(R.id.tvbelowlock);
        ivlock = (ImageView) v.findViewById(R.id.ivlock);
        llbaselinetwo = (LinearLayout) v.findViewById(R.id.llbaselinetwo);
        tvbaselineone = (TextView) v.findViewById(R.id.tvbaselineone);
        tvrecordwords = (TextView) v.findViewById(R.id.tvrecordwords);
        tvsetting = (TextView) v.findViewById(R.id.tvsetting);
        tvlogin = (TextView) v.findViewById(R.id.tvlogin);
        ivheader = (SimpleDraweeView) v.findViewById(R.id.ivheader);
        tvaddresult =(TextView) v.findViewById(R.id.tvaddresult);
        tlresult = (TableLayout) v.findViewById(R.id.tlresult);
        // When listener.isChanged() is true the full user info is fetched again through loadData;
        // otherwise only the signature text is taken from the given account.
        listener = new AccountChangeListener();
        listener.initHandle(Domain.getInstance().getCurrentAccount().getValue(), new Action1<IBelvatroAccount>()
        {
            @Override
            public void call(IBelvatroAccount account)
            {
                if(listener.isChanged()) loadData();
                else loadDataFromAccount(account);
            }
        });
        // Must run after the lookups above, because each DataClciker captures the row TextView
        // reference at construction time.
        handleItemDataClick(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Data is loaded here, after getTodayView has bound the views, because setData and
        // cleanupData write straight into them; dialog mode binds none, so it loads nothing.
        if(!getShowsDialog()) loadData();

    }

    private void loadDataFromAccount(IBelvatroAccount account)
    {
        // A null account or one with an empty ID leaves the signature text untouched.
        if(Check.notNull(account) && !Check.isEmpty(account.getAccountID())) {
            setSigmature(account.getSignature());
        }
    }

    private void loadData() {
        // Routing of the result: a successful response with user info first switches the screen to
        // the logged-in state and then fills the values; anything else, including a null response,
        // switches it to the logged-out state. An error only calls setData(null), which changes
        // nothing, so the screen keeps its previous state.
        Domain.getInstance().getMyData(new Subscriber<IOTUserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                setData(null);
                e.printStackTrace();
            }

            @Override
            public void onNext(IOTUserInfo iotUserInfo) {
                if(Check.notNull(iotUserInfo) && Check.notNull(iotUserInfo.getUserInfo()) && iotUserInfo.isSuccess()){
                    cleanupData(false);
                    setData(iotUserInfo.getUserInfo());
                }
                else cleanupData(true);
            }
        });
    }

    /**
     * Read in onCreate to request an options menu, and checked again when the menu is created and
     * when an item is selected.
     */
    protected boolean supportMenu = true;
    /**
     * A single instance is reused for every successful record; each call replaces its arguments
     * before showing it.
     */
    private RecordInfomationFragment recordInfomationFragment = new RecordInfomationFragment();

    private void showRecordSuccessInfo(String info) {
        Bundle arguments = new Bundle();
        arguments.putString("record.info.iot",info);
        this.recordInfomationFragment.setArguments(arguments);
        recordInfomationFragment.show(getChildFragmentManager(),"record.info");
    }

    private void recodToday()
    {
            // On success the local progress and streak counters are incremented at once, and
            // loadData then overwrites them with the server values if it succeeds.
            Domain.getInstance().recordToay(new Subscriber<IOTRespone>()
            {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Show.msg(getContext(),"异常错误");
                }

                @Override
                public void onNext(IOTRespone iotRespone) {
                    if(Check.notNull(iotRespone) && iotRespone.isSuccess()){
                           addProcess();
                        loadData();
                        showRecordSuccessInfo(iotRespone.getMsg());
                    }
                    else if(Check.notNull(iotRespone)){
                        Show.msg(getContext(),iotRespone.getMsg());
                    } else {
                        Show.msg(getContext(),"无法连接至服务器");

                    }
                }
            });

    }

    View.OnClickListener gotoSetSignature = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            UserSignatureSettingFragment usf = new UserSignatureSettingFragment();
            usf.show(getChildFragmentManager(),"signature");
        }
    };

    View.OnClickListener gotoStatisticRecord = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            // The boolean extra selects which page WebStatisticsActivity loads: true for the
            // check-in statistics, false (as in gotoStatisticResult) for the results statistics.
            intent.putExtra(WebStatisticsActivity.WEB_PAGE_RECORDING,true);
            intent.setClass(getContext(),WebStatisticsActivity.class);
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener gotoStatisticResult = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.putExtra(WebStatisticsActivity.WEB_PAGE_RECORDING,false);
            intent.setClass(getContext(),WebStatisticsActivity.class);
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener gotoLogin = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(),WrapActivity.class);
            intent.putExtra("jump_to_fragment","login");
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener gotoUserHome = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(),UserHomeActivity.class);
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener record = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            recodToday();
        }
    };

    /**
     * Receives the values entered in RecordFragment and writes only the non-empty counters into
     * the rows, without fetching from the server.
     */
    Action1<IOTUserInfo.UserInfo> receiveRecordData = new Action1<IOTUserInfo.UserInfo>()
    {
        @Override
        public void call(IOTUserInfo.UserInfo userInfo)
        {
            if(Check.notNull(userInfo)) setRecordData(userInfo);
        }
    };

    View.OnClickListener addResult = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            RecordFragment rf = new RecordFragment().setListener(receiveRecordData);
            rf.show(getChildFragmentManager(),"addresult");
        }
    };

    View.OnClickListener gotoSetting = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(),UserProfileActivity.class);
            getActivity().startActivity(intent);
        }
    };

    View.OnTouchListener seekBartouchlistener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returning true consumes the event, so the bar only shows progress and cannot be
            // dragged by hand.
            return true;
        }
    };

    /**
     * Shared by all five row clickers; each click resets its arguments and result callback before
     * showing it.
     */
    RecordItemFragment item = new RecordItemFragment();
    /**
     * Row click handler: opens the item dialog for the row's channel index and writes the returned
     * text into tv.
     */
    public class DataClciker implements View.OnClickListener
    {
        TextView tv = null;

        /**
         * Row position 0 to 4 from handleItemDataClick, sent as "iot.channel.data"; 0 is the phone
         * row, 1 email, 2 qq, 3 visit, 4 deal.
         */
        int channel = 0;
        public DataClciker(TextView tv,int channel)
        {
            this.tv = tv;
            this.channel = channel;
        }

        @Override
        public void onClick(View v)
        {
            // The dialog opens only when Check.needLogin() returns false; otherwise the click does
            // nothing here.
            if(!Check.needLogin()) {
                Bundle bundle = new Bundle();
                bundle.putInt("iot.channel.data", this.channel);
                item.setArguments(bundle);
                // The callback captures this clicker's tv, so the text returned from the dialog
                // lands in the row that was tapped.
                item.setGetresult(new Action1<String>()
                {
                    @Override
                    public void call(String s)
                    {
                        if (Check.notNull(tv))
                            tv.setText(s);
                    }
                });
                item.show(getChildFragmentManager(), "item");
            }
        }
    }

    /**
     * An empty signature falls back to a fixed prompt text; the click handler that opens the
     * signature editor is attached on every call.
     */
    private void setSigmature(String signature)
    {
        if(Check.isEmpty(signature)) tvrecordwords.setText("点击记录给自己的一句话鼓励或设定任务目标");
        else tvrecordwords.setText(signature);
        tvrecordwords.setOnClickListener(gotoSetSignature);
    }
    /**
     * With allow true the span starts at text.length() and covers only the appended commit suffix
     * (4 characters), so just that suffix turns blue; with allow false the suffix is left out
     * entirely.
     */
    private void setAddResultText(boolean allow)
    {
        final String text = "点滴成长,汇聚成功. 写下你每天的成果, 系统将在每天24点自动记录, 并加入统计排行....";
        if(allow){
            String commit = "总结一下";
            SpannableString str = new SpannableString(text+commit);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
            str.setSpan(span,text.length(),text.length()+commit.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvaddresult.setText(str);
        } else tvaddresult.setText(text);
    }
    /**
     * A null info leaves every widget unchanged. The month's day count becomes the bar's max and
     * the recorded days its progress.
     */
    public void setData(IOTUserInfo.UserInfo info)
    {
        if(Check.notNull(info)) {
            setProcessbar(info.getCurrentMouthDays(), info.getRecordDaysInCurrentMouth());
            tvlogin.setText(info.getUNickName());
            setSigmature(info.getUSign());
            ivheader.setImageURI(ValueFormat.getHeaderImage(info.getUImg()));
            setContinue(info.getContinusRecordDays());
            tvseeanis.setOnClickListener(gotoStatisticResult);
            tvbaselineone.setOnClickListener(gotoStatisticRecord);
            setRecordData(info);
            pbmeasure.setOnTouchListener(seekBartouchlistener);
            setMessageCount(info.getUnReadMsgNum());
        }
    }

    private int messageCount = 0;
    private void setMessageCount(int num)
    {
        // ups exists only once the options menu has been created with supportMenu; until then the
        // count is kept for it.
        messageCount = num;
        if(Check.notNull(ups)) ups.setUp(num);
    }
    private void setRecordData(IOTUserInfo.UserInfo info)
    {
        // Empty values are skipped rather than cleared, so such a field keeps what it showed
        // before; only cleanupData(true) blanks them.
        if(!Check.isEmpty(info.getVisitNum())) etvisit.setText(info.getVisitNum());
        if(!Check.isEmpty(info.getQQWeiXinNum())) etqq.setText(info.getQQWeiXinNum());
        if(!Check.isEmpty(info.getTelNum())) etphone.setText(info.getTelNum());
        if(!Check.isEmpty(info.getDealNum())) etmakedeal.setText(info.getDealNum());
        if(!Check.isEmpty(info.getEmailNum())) etemail.setText(info.getEmailNum());
    }

    /**
     * With unlogin true it blanks the counters and avatar, empties the bar, hides the setting and
     * signature views, disables the statistics links and points every tappable area at login. With
     * false it restores visibility and wires the real actions but sets no values; loadData follows
     * it with setData for those.
     */
    private void cleanupData(boolean unlogin)
    {
        if(unlogin){
            etemail.setText("");
            etmakedeal.setText("");
            etphone.setText("");
            etqq.setText("");
            etvisit.setText("");
            ivheader.setImageURI(ValueFormat.getHeaderImage(""));
            // Max 0 with progress 0 draws an empty bar.
            pbmeasure.setMax(0);
            pbmeasure.setProgress(0);
            tvlogin.setText("点击登录");
            tvsetting.setVisibility(View.GONE);
            tvrecordwords.setVisibility(View.GONE);
            tvbaselineone.setEnabled(false);
            tvseeanis.setEnabled(false);
            tvlogin.setOnClickListener(gotoLogin);
            ivheader.setOnClickListener(gotoLogin);
            ivlock.setOnClickListener(gotoLogin);
            tvbelowlock.setOnClickListener(gotoLogin);
            tvaddresult.setOnClickListener(gotoLogin);
            tlresult.setOnClickListener(gotoLogin);
            tvsetting.setOnClickListener(gotoLogin);
            setAddResultText(false);
            setMessageCount(0);
        }else{
            tvsetting.setVisibility(View.VISIBLE);
            tvrecordwords.setVisibility(View.VISIBLE);
            tvbaselineone.setEnabled(true);
            tvseeanis.setEnabled(true);
            tvlogin.setOnClickListener(gotoUserHome);
            ivheader.setOnClickListener(gotoUserHome);
            ivlock.setOnClickListener(record);
            tvbelowlock.setOnClickListener(record);
            tvaddresult.setOnClickListener(addResult);
            tlresult.setOnClickListener(addResult);
            tvsetting.setOnClickListener(gotoSetting);
            setAddResultText(true);
        }
    }

    private void addProcess()
    {
        // Keeps the current max and adds one day to the progress, then bumps the streak the same
        // way.
        setProcessbar(pbmeasure.getMax(),pbmeasure.getProgress()+1);
        addContinue();
    }

    private void setProcessbar(int all,int current)
    {
        // The label shows the raw current count while Math.min keeps the bar within max; e.g. all
        // 30 and current 31 gives the label 31/30 with a full bar.
        tvalready.setText("本月已打卡"+current+"/"+all);
        pbmeasure.setMax(all);
        pbmeasure.setProgress(Math.min(current,all));
    }

    private void setContinue(int continues)
    {
       String con = String.valueOf(continues);
        SpannableString str = new SpannableString("已经连续打卡"+con+"天");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // highlight the day count that follows the six-character prefix
        str.setSpan(span,6,con.length()+6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvcontinue.setText(str);
        // The tag keeps the plain number string so addContinue can read the count back without
        // parsing the styled text.
        tvcontinue.setTag(con);
    }

    private void addContinue()
    {
        // Reads the count that setContinue stored in the tag, with 0 passed as the default, and
        // redraws it plus one.
        int continues = ValueFormat.get((String) tvcontinue.getTag(),0);
        setContinue(continues+1);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the account listener set up in getTodayView; the null check covers dialog mode,
        // where it is never created.
        if(Check.notNull(listener)) listener.unlistener();
    }

    /**
     * Badge view taken from the menu item's action view; null until onCreateOptionsMenu runs with
     * supportMenu true.
     */
    private UpView ups;
    private void gotoMessage()
    {
        if(!Check.needLogin()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SysmsgActivity.class);
            getActivity().startActivity(intent);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The message item opens the message screen here, and the call still passes on to super.
        if(supportMenu && R.id.menu_message == item.getItemId()) gotoMessage();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(supportMenu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if(supportMenu) {
            inflater.inflate(R.menu.main, menu);
            MenuItem message = menu.findItem(R.id.menu_message);
            // The badge shows messageCount at once, since the count may have arrived from setData
            // before the menu existed.
            ups = (UpView)message.getActionView();
            ups.setUpDrawable(R.mipmap.message);
            ups.setUp(messageCount);
            ups.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping clears the badge and the stored count before opening the message
                    // screen.
                    setMessageCount(0);
                    gotoMessage();
                }
            });
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Hides the share/edit and search items from the shared menu; the null checks cover menus
        // that lack them.
        MenuItem i = menu.findItem(R.id.menu_share_edit);
        if(Check.notNull(i)) i.setVisible(false);

        i = menu.findItem(R.id.menu_search);
        if(Check.notNull(i)) i.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    private void handleItemDataClick(View v)
    {
       // The two arrays are parallel: the row id at index i is bound to the TextView at index i
       // with channel i, so their order must match. Rows missing from the layout are skipped.
       int[] res ={R.id.trone,R.id.trtwo,R.id.trthree,R.id.trfour,R.id.trfive};
        TextView[] tvs = {etphone,etemail,etqq,etvisit,etmakedeal};

        for(int i = 0;i<res.length;i++){
            int resid = res[i];
            View item = v.findViewById(resid);
            if(Check.notNull(item)) item.setOnClickListener(new DataClciker(tvs[i],i));
        }
    }
}
