/*
 * Shows orders as swipeable tabs, one list fragment per order state, with the set of tabs chosen
 * by the "initOrder" intent extra: 1 and 2 give seven goods-order tabs, 3 gives eight
 * service-order tabs, and any other value gives none. initViews() reads the extras and builds the
 * adapter. process() creates all sixteen fragments, fills the parallel titles and fragments lists
 * for the chosen set, then binds the pager and tab strip and opens the tab named by the "index"
 * extra. MyPagerAdapter serves both lists by position, so they must keep the same length and
 * order. onDestroy() unregisters any receivers the fragments still hold.
 */
package com.oblania.xishibao;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PagerSlidingTabStrip;
import com.oblania.xishibao.fragment.OrderFragment;
import com.oblania.xishibao.fragment.ServiceOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderListTabActivity extends BaseActivity {
    private static final String TAG = "OrderListTabActivity";
    private PagerSlidingTabStrip tabs;
    private TopBar topBar;
    private ViewPager pager;

    /**
     * Reads titles and fragments from this activity, so it is attached to the pager only after
     * process() has filled them.
     */
    private MyPagerAdapter adapter;
    /**
     * Pages in tab order; element i must belong to titles element i. The list is created in
     * process().
     */
    private List<Fragment> fragments;
    /**
     * Tab labels in tab order. Its size is the page count the adapter reports, so an empty list
     * (unknown initOrder) gives a pager with no pages.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Picks the tab set in process(): 1 and 2 are goods orders, 3 is service orders. It is read
     * from the intent and defaults to 0.
     */
    private int initOrder;
    /**
     * Zero-based tab position to open on, not the code given to fragments with setIndex; for
     * example, index 4 opens the fifth tab, whose fragment in set 1 got setIndex(7).
     */
    private int index;

    /**
     * All sixteen fragments are created in every case, though each tab set uses only seven or
     * eight of them.
     */
    private OrderFragment beDeterminedFragment;//待确认
    private OrderFragment waitForPaymentFragment;//待付款
    private OrderFragment waitForDeliveryFragment;//待发货
    private OrderFragment waitForReceiveFragment;//待收货
    private OrderFragment waitingEvaluationFragment;//待评价
    private OrderFragment afterSalesFragment;//售后
    /**
     * Used only in set 2, where it takes the fourth tab in place of waitForReceiveFragment, with
     * the same code 4.
     */
    private OrderFragment waitingToReturnFragment;//待收货
    private OrderFragment commodityCompletedFragment;//商品已完成

    /**
     * Service-order fragments are used only when initOrder is 3. They get status codes, and the
     * first also gets a type, but none gets an initOrder.
     */
    private ServiceOrderFragment serviceBeDeterminedFragment;//待确认
    private ServiceOrderFragment serviceBewaitForPaymentFragment;//待付款
    private ServiceOrderFragment serviceBewaitingForDeparture;//待出发

    private ServiceOrderFragment serviceBealreadyInPlaceFragment;//已到位
    private ServiceOrderFragment serviceBewaitingForSettlementFragment;//待结算

    private ServiceOrderFragment serviceBewaitingEvaluationFragment;//待评价
    private ServiceOrderFragment serviceCompletedFragment;//服务已完成
    private ServiceOrderFragment serviceBeafterSalesFragment;//售后

    @Override
    protected int initLayout() {
        return R.layout.order_list;
    }

    @Override
    protected void initViews() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        topBar = (TopBar) findViewById(R.id.order_details_tbr);
        pager = (ViewPager) findViewById(R.id.pager);

        // Created here but attached in process(), once the lists it reads are filled.
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        // 4 dp between pages, converted to pixels for this screen and truncated by the cast; at
        // density 1.5 that gives 6 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // Both extras default to 0 when missing: initOrder 0 falls to the default branch and shows
        // no tabs, and index 0 opens the first tab.
        initOrder = getIntent().getIntExtra("initOrder", 0);
        index = getIntent().getIntExtra("index", 0);
    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                // The left top-bar button closes the order list screen.
                finish();
            }
        });
    }

    @Override
    protected void process() {
        // Uses pager, tabs, adapter, initOrder and index set in initViews(), so it has to run
        // after that method.
        fragments = new ArrayList<>();

        beDeterminedFragment = new OrderFragment();
        waitForPaymentFragment = new OrderFragment();
        waitForDeliveryFragment = new OrderFragment();
        waitForReceiveFragment = new OrderFragment();
        waitingEvaluationFragment = new OrderFragment();
        afterSalesFragment = new OrderFragment();
        waitingToReturnFragment = new OrderFragment();
        commodityCompletedFragment = new OrderFragment();

        serviceBeDeterminedFragment = new ServiceOrderFragment();
        serviceBewaitForPaymentFragment = new ServiceOrderFragment();
        serviceBewaitingForDeparture = new ServiceOrderFragment();
        serviceBealreadyInPlaceFragment = new ServiceOrderFragment();
        serviceBewaitingForSettlementFragment = new ServiceOrderFragment();
        serviceBewaitingEvaluationFragment = new ServiceOrderFragment();
        serviceBeafterSalesFragment = new ServiceOrderFragment();
        serviceCompletedFragment = new ServiceOrderFragment();

        // Each case adds titles and fragments in the same order, since the adapter pairs them by
        // position. A fragment's setIndex code is sent to that fragment and is not its tab
        // position.
        switch (initOrder) {
            case 1:
                titles.add("待确认");
                titles.add("待付款");
                titles.add("待发货");
                titles.add("待收货");
                titles.add("待评价");
                titles.add("已完成");
                titles.add("售后");

                beDeterminedFragment.setInitOrder(1);
                waitForPaymentFragment.setInitOrder(1);
                waitForDeliveryFragment.setInitOrder(1);
                waitForReceiveFragment.setInitOrder(1);
                waitingEvaluationFragment.setInitOrder(1);
                commodityCompletedFragment.setInitOrder(1);
                afterSalesFragment.setInitOrder(1);

                // The codes skip 5 and 6, so the fifth tab (position 4) carries code 7; keep each
                // code with its fragment when reordering tabs.
                beDeterminedFragment.setIndex(1);
                waitForPaymentFragment.setIndex(2);
                waitForDeliveryFragment.setIndex(3);
                waitForReceiveFragment.setIndex(4);
                waitingEvaluationFragment.setIndex(7);
                commodityCompletedFragment.setIndex(8);
                afterSalesFragment.setIndex(9);

                // Clearing before adding keeps exactly seven pages, matching the seven titles
                // added above.
                fragments.clear();
                fragments.add(beDeterminedFragment);
                fragments.add(waitForPaymentFragment);
                fragments.add(waitForDeliveryFragment);
                fragments.add(waitForReceiveFragment);
                fragments.add(waitingEvaluationFragment);
                fragments.add(commodityCompletedFragment);
                fragments.add(afterSalesFragment);
                break;
            // Same titles as case 1, but the fourth tab is waitingToReturnFragment with code 4
            // instead of waitForReceiveFragment.
            case 2:
                titles.add("待确认");
                titles.add("待付款");
                titles.add("待发货");
                titles.add("待收货");
                titles.add("待评价");
                titles.add("已完成");
                titles.add("售后");

                beDeterminedFragment.setInitOrder(2);
                waitForPaymentFragment.setInitOrder(2);
                waitForDeliveryFragment.setInitOrder(2);
                waitingToReturnFragment.setInitOrder(2);
                waitingEvaluationFragment.setInitOrder(2);
                commodityCompletedFragment.setInitOrder(2);
                afterSalesFragment.setInitOrder(2);

                beDeterminedFragment.setIndex(1);
                waitForPaymentFragment.setIndex(2);
                waitForDeliveryFragment.setIndex(3);
                waitingToReturnFragment.setIndex(4);
                waitingEvaluationFragment.setIndex(7);
                commodityCompletedFragment.setIndex(8);
                afterSalesFragment.setIndex(9);

                fragments.clear();
                fragments.add(beDeterminedFragment);
                fragments.add(waitForPaymentFragment);
                fragments.add(waitForDeliveryFragment);
                fragments.add(waitingToReturnFragment);
                fragments.add(waitingEvaluationFragment);
                fragments.add(commodityCompletedFragment);
                fragments.add(afterSalesFragment);
                break;
            // Eight service tabs. Their codes are not in tab order (1, then 15, 16, 5, 25, 7, 8),
            // and only the first fragment also gets setType.
            case 3:
                titles.add("待确认");
                titles.add("待付款");
                titles.add("待出发");
                titles.add("已到位");
                titles.add("待结算");
                titles.add("待评价");
                titles.add("已完成");
                titles.add("售后");

                serviceBeDeterminedFragment.setIndex(1);
                serviceBewaitForPaymentFragment.setIndex(15);
                serviceBewaitingForDeparture.setIndex(16);
                serviceBealreadyInPlaceFragment.setIndex(5);
                serviceBewaitingForSettlementFragment.setIndex(25);
                serviceBewaitingEvaluationFragment.setIndex(7);
                serviceBeafterSalesFragment.setIndex(9);
                serviceCompletedFragment.setIndex(8);
                serviceBeDeterminedFragment.setType(107);

                // serviceCompletedFragment is added before serviceBeafterSalesFragment to match
                // the 已完成 then 售后 title order.
                fragments.clear();
                fragments.add(serviceBeDeterminedFragment);
                fragments.add(serviceBewaitForPaymentFragment);
                fragments.add(serviceBewaitingForDeparture);
                fragments.add(serviceBealreadyInPlaceFragment);
                fragments.add(serviceBewaitingForSettlementFragment);
                fragments.add(serviceBewaitingEvaluationFragment);
                fragments.add(serviceCompletedFragment);
                fragments.add(serviceBeafterSalesFragment);
                break;
            // Unknown initOrder: both lists stay empty, so the adapter reports 0 pages and no tabs
            // appear.
            default:
                break;
        }

        // The adapter is set before the tab strip and start page, so both see the filled page
        // count.
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // ViewPager clamps the requested position into the page range, so an index past the last
        // tab opens the last tab, and a negative one opens the first.
        pager.setCurrentItem(index);
    }

    /**
     * A non-static inner class, so it reads the activity's titles and fragments fields directly.
     * getCount comes from titles and getItem from fragments, so the two must have equal length or
     * getItem throws IndexOutOfBoundsException.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * FragmentPagerAdapter calls this only for a position that has no fragment attached in the
         * FragmentManager yet. It keeps the returned fragments alive while the activity lives.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        // The checks on each fragment field itself cover a destroy that comes before process() has
        // created the fragments.
        super.onDestroy();
        // Order fragments expose two receivers, and both are unregistered only when both are
        // non-null; unregisterReceiver throws for a receiver not registered with this context.
        // The fragments that were shown have released theirs (and set them to null) when their
        // views were destroyed in super.onDestroy(), restored ones after a recreation too.
        if (beDeterminedFragment != null && beDeterminedFragment.getReceiver() != null && beDeterminedFragment.getChangedReceiver() != null) {
            unregisterReceiver(beDeterminedFragment.getReceiver());
            unregisterReceiver(beDeterminedFragment.getChangedReceiver());
        }
        if (waitForPaymentFragment != null && waitForPaymentFragment.getReceiver() != null && waitForPaymentFragment.getChangedReceiver() != null) {
            unregisterReceiver(waitForPaymentFragment.getReceiver());
            unregisterReceiver(waitForPaymentFragment.getChangedReceiver());
        }
        if (waitForDeliveryFragment != null && waitForDeliveryFragment.getReceiver() != null && waitForDeliveryFragment.getChangedReceiver() != null) {
            unregisterReceiver(waitForDeliveryFragment.getReceiver());
            unregisterReceiver(waitForDeliveryFragment.getChangedReceiver());
        }
        if (waitForReceiveFragment != null && waitForReceiveFragment.getReceiver() != null && waitForReceiveFragment.getChangedReceiver() != null) {
            unregisterReceiver(waitForReceiveFragment.getReceiver());
            unregisterReceiver(waitForReceiveFragment.getChangedReceiver());
        }
        if (waitingEvaluationFragment != null && waitingEvaluationFragment.getReceiver() != null && waitingEvaluationFragment.getChangedReceiver() != null) {
            unregisterReceiver(waitingEvaluationFragment.getReceiver());
            unregisterReceiver(waitingEvaluationFragment.getChangedReceiver());
        }
        if (afterSalesFragment != null && afterSalesFragment.getReceiver() != null && afterSalesFragment.getChangedReceiver() != null) {
            unregisterReceiver(afterSalesFragment.getReceiver());
            unregisterReceiver(afterSalesFragment.getChangedReceiver());
        }
        if (waitingToReturnFragment != null && waitingToReturnFragment.getReceiver() != null && waitingToReturnFragment.getChangedReceiver() != null) {
            unregisterReceiver(waitingToReturnFragment.getReceiver());
            unregisterReceiver(waitingToReturnFragment.getChangedReceiver());
        }
        if (commodityCompletedFragment != null && commodityCompletedFragment.getReceiver() != null && commodityCompletedFragment.getChangedReceiver() != null) {
            unregisterReceiver(commodityCompletedFragment.getReceiver());
            unregisterReceiver(commodityCompletedFragment.getChangedReceiver());
        }

        // Service fragments expose a single receiver, which is unregistered whenever it is
        // non-null.
        if (serviceBeDeterminedFragment != null && serviceBeDeterminedFragment.getReceiver() != null) {
            unregisterReceiver(serviceBeDeterminedFragment.getReceiver());
        }
        if (serviceBewaitForPaymentFragment != null && serviceBewaitForPaymentFragment.getReceiver() != null) {
            unregisterReceiver(serviceBewaitForPaymentFragment.getReceiver());
        }
        if (serviceBewaitingForDeparture != null && serviceBewaitingForDeparture.getReceiver() != null) {
            unregisterReceiver(serviceBewaitingForDeparture.getReceiver());
        }
        if (serviceBealreadyInPlaceFragment != null && serviceBealreadyInPlaceFragment.getReceiver() != null) {
            unregisterReceiver(serviceBealreadyInPlaceFragment.getReceiver());
        }
        if (serviceBewaitingForSettlementFragment != null && serviceBewaitingForSettlementFragment.getReceiver() != null) {
            unregisterReceiver(serviceBewaitingForSettlementFragment.getReceiver());
        }
        if (serviceBewaitingEvaluationFragment != null && serviceBewaitingEvaluationFragment.getReceiver() != null) {
            unregisterReceiver(serviceBewaitingEvaluationFragment.getReceiver());
        }
        if (serviceBeafterSalesFragment != null && serviceBeafterSalesFragment.getReceiver() != null) {
            unregisterReceiver(serviceBeafterSalesFragment.getReceiver());
        }
        if (serviceCompletedFragment != null && serviceCompletedFragment.getReceiver() != null) {
            unregisterReceiver(serviceCompletedFragment.getReceiver());
        }
    }
}
