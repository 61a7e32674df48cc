/*
 * Lists the saved calculations stored through DBAdapter and turns a tap or a context-menu choice
 * into an action on the shared CalculatorFragment.globalCalculatorFragment. onCreateView builds
 * the adapter, registers this fragment as a database listener and loads the rows. onResume and
 * each database-change callback reload the rows, and onDestroyView unregisters the listener. A tap
 * reloads the chosen calculation into the calculator, while the long-press menu offers delete, a
 * confirmed delete-all, or reload followed by share for the types that support it. Every database
 * access opens its own DBAdapter and closes it in a finally block.
 */
package com.valbevan.cashcalculator;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment
public class RecentsFragment extends Fragment implements DBAdapter.DBAdapterListener {

	/**
	 * Row positions from the ListView index straight into this adapter's list, so both click
	 * handlers read the calculation through it.
	 */
	private RecentsListAdapter listAdapter;
	/**
	 * Created in onCreateView before the listener is registered, so updatedSavedCalculations finds
	 * it already set.
	 */
	private Handler handler;

	public RecentsFragment() {
		super();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addDBListener in onCreateView, so DBAdapter stops calling into a fragment
		// whose view is gone.
		DBAdapter.removeDBListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        final RecentsFragment fragment = this;

		View rootView = inflater.inflate(R.layout.fragment_recents, null);

		// A Handler built with no arguments posts to the looper of the thread running
		// onCreateView, which is the main thread; updatedSavedCalculations relies on this.
		handler = new Handler();
		DBAdapter.addDBListener(this);

		listAdapter = new RecentsListAdapter(getActivity());
		listAdapter.setFormatterDelegate(Formatter.getInstance());

		// Rows are loaded before setAdapter, so the first layout already shows them; onResume
		// loads them again afterwards.
		updateSavedCalculationsList();

		ListView listView = (ListView) rootView.findViewById(R.id.tableView);
		listView.setAdapter(listAdapter);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				String toastMessage = null;
				// When the list is empty the adapter still reports one placeholder row, so
				// position 0 fails this check and the tap does nothing.
				if (i < fragment.listAdapter.getSavedCalculations().size()) {
					SavedCalculation calculation = fragment.listAdapter.getSavedCalculations().get(i);
					// The first matching type decides the reload. A calculation of no known type
					// leaves toastMessage null, so no toast appears and the activity stays open.
					if (calculation.isTVM()) {
						CalculatorFragment.globalCalculatorFragment.reloadTVM((SavedTVM) calculation);
						toastMessage = "Reloaded Saved Amortization";
					} else if (calculation.isCashFlowSeries()) {
						CalculatorFragment.globalCalculatorFragment.reloadCashFlowSeries((SavedCashFlowSeries) calculation);
						toastMessage = "Reloaded Saved Cash Flows";
					} else if (calculation.isStatisticalSeries()) {
						CalculatorFragment.globalCalculatorFragment.reloadStatisticalSeries((SavedStatisticalSeries) calculation);
						toastMessage = "Reloaded Saved Stat Series";
					} else if (calculation.isBreakeven()) {
						CalculatorFragment.globalCalculatorFragment.reloadBreakeven((SavedBreakeven)calculation);
						toastMessage = "Reloaded Saved Breakeven";
					} else if (calculation.isBond()) {
						CalculatorFragment.globalCalculatorFragment.reloadBond((SavedBond)calculation);
						toastMessage = "Reloaded Saved Bond";
					} else if (calculation.isEquation()) {
						CalculatorFragment.globalCalculatorFragment.reloadEquation((SavedEquation)calculation);
						toastMessage = "Reloaded Saved Equation";
					}
					
					if (toastMessage != null) {
						Toast toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, 10);
						toast.show();

						// When hosted alone in RecentsActivity, the screen closes after a reload
						// so the user returns to the calculator; in any other host it stays.
						if (getActivity() instanceof RecentsActivity)
							getActivity().finish();
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume picks up rows that were saved or deleted while this fragment
		// was hidden.
		updateSavedCalculationsList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The default menu array includes sharing. Bond, breakeven, equation and unrecognised
		// types switch to the array without it, matching the types that onContextItemSelected does
		// not share.
		int resourceId = R.array.recents_context_menu;
		String title = null;

		switch (v.getId()) {
		case R.id.tableView:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Long-pressing the placeholder row adds no items, so no menu is shown for it.
            if (info.position < listAdapter.getSavedCalculations().size()) {
				SavedCalculation calc = listAdapter.getSavedCalculations().get(info.position);

				if (calc.isTVM())
					title = "Amortization";
				else if (calc.isCashFlowSeries())
					title = "Cash Flow Series";
				else if (calc.isStatisticalSeries())
					title = "Statisical Series";
				else if (calc.isBond()) {
					title = "Bond";
					resourceId = R.array.recents_context_menu_no_share;
				}
				else if (calc.isBreakeven()) {
					title ="Breakeven";
					resourceId = R.array.recents_context_menu_no_share;
				}
				else if (calc.isEquation()) {
					title = "Equation";
					resourceId = R.array.recents_context_menu_no_share;
				}
				else
					resourceId = R.array.recents_context_menu_no_share;

				SavedCalculation calculation = listAdapter.getSavedCalculations().get(info.position);

				// The header joins the type name with the creation time, written as abbreviated
				// month, day, full year, 12-hour clock and AM/PM marker.
				DateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy h:mm a");

				String fullMessage = String.format("%s (saved on %s)", title, dateFormatter.format(calculation.getCreationDate()));
				menu.setHeaderTitle(fullMessage);

				String[] menuItems = getResources().getStringArray(resourceId);

				for (int i = 0; i < menuItems.length; i++) {
					// Each item's id and order equal its index in the chosen array, but
					// onContextItemSelected dispatches on the title text instead.
					menu.add(Menu.NONE, i, i, menuItems[i]);
				}
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int menuItemIndex = item.getItemId();
		String[] menuItems = getResources().getStringArray(R.array.recents_context_menu);
		// Titles are compared with the delete string resources, so those array entries must match
		// the resources exactly; any other title falls through to reload-and-share.
		String menuItemName = item.getTitle().toString();

		SavedCalculation calculation = listAdapter.getSavedCalculations().get(info.position);


		Log.d("RF", "menu name: " + menuItemName);
		if (menuItemName.equals(getString(R.string.recents_context_menu_item_delete))) {
			try {
				// A writable connection is opened for the single delete and closed in finally even
				// if the delete throws; the list is reloaded only after the delete succeeds.
				DBAdapter dbAdapter = new DBAdapter(getActivity());
				dbAdapter.openWritable();
				try {
					dbAdapter.deleteSavedCalculation(calculation);
				} finally {
					dbAdapter.close();
				}

				updateSavedCalculationsList();
			} catch (RuntimeException e) {
				// The error is reported with the activity and an operation tag, then rethrown, so
				// the failure still propagates.
				ZOMG.reportError(getActivity(), "deleteCalculation", e);
				throw e;
			}
		} else if (menuItemName.equals(getString(R.string.recents_context_menu_item_delete_all))) {
			Log.d("RF", "delete all, starting YesNo dialog");
			// Nothing is deleted at this point; only the yes listener below clears the saved
			// calculations, after the user confirms.
			YesNoDialogFragment dialog = new YesNoDialogFragment();
			dialog.setTitle("Confirm Delete");
			dialog.setMessage("Do you want to delete ALL of your saved calculations?");
			dialog.setYesStringListener("Delete ALL", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					try {
						Log.d("RF", "Inside YesNo dialog");
						DBAdapter dbAdapter = new DBAdapter(getActivity());
						dbAdapter.openWritable();
						try {
							dbAdapter.deleteAllCalculations();
						} finally {
							dbAdapter.close();
						}

						updateSavedCalculationsList();
					} catch (RuntimeException e) {
						ZOMG.reportError(getActivity(), "deleteAllCalculation", e);
						throw e;
					}
				}
			});
			dialog.show(getActivity().getSupportFragmentManager(), "Recents");
		} else {
			// Only TVM, cash flow and statistical series are shared after reloading. Breakeven,
			// bond and equation rows are only reloaded, since their menu has no share entry.
			if (calculation.isTVM()) {
				CalculatorFragment.globalCalculatorFragment.reloadTVM((SavedTVM) calculation);
				CalculatorFragment.globalCalculatorFragment.shareTVM();
			} else if (calculation.isCashFlowSeries()) {
				CalculatorFragment.globalCalculatorFragment.reloadCashFlowSeries((SavedCashFlowSeries) calculation);
				CalculatorFragment.globalCalculatorFragment.shareCashflows();
			} else if (calculation.isStatisticalSeries()) {
				CalculatorFragment.globalCalculatorFragment.reloadStatisticalSeries((SavedStatisticalSeries) calculation);
				CalculatorFragment.globalCalculatorFragment.shareStats();
			} else if (calculation.isBreakeven()) {
				CalculatorFragment.globalCalculatorFragment.reloadBreakeven((SavedBreakeven)calculation);
			} else if (calculation.isBond()) {
				CalculatorFragment.globalCalculatorFragment.reloadBond((SavedBond)calculation);
			} else if (calculation.isEquation()) {
				CalculatorFragment.globalCalculatorFragment.reloadEquation((SavedEquation)calculation);
			}

			// When the host is a DrawerRootActivity, the drawer then switches to the calculator.
			if (getActivity() instanceof DrawerRootActivity) {
				DrawerRootActivity drawerRootActivity = ((DrawerRootActivity) getActivity());
				drawerRootActivity.switchToFragmentWithName(getString(R.string.drawer_10bii));
			}
		}
		// Returns true for every item, so the selection is treated as handled.
		return true;
	}

	/**
	 * Opens a read-only connection, fetches all saved calculations, closes the connection in
	 * finally and hands the list to the adapter before notifying it. Failures are logged and
	 * reported but not rethrown, so the list keeps its previous contents.
	 */
	public void updateSavedCalculationsList() {
		try {
			DBAdapter dbAdapter = new DBAdapter(getActivity());
			dbAdapter.openReadonly();
			List<SavedCalculation> calculations;
			try {
				calculations = dbAdapter.fetchSavedCalculations();
			} finally {
				dbAdapter.close();
			}
	        listAdapter.setSavedCalculations(calculations);
	        listAdapter.notifyDataSetChanged();
		} catch (RuntimeException e) {
			Log.d("RF", "Unable to Update Saved Calculations", e);
			ZOMG.reportError(getActivity(), "updateSavedCalculationsList", e);
		}
	}

    /**
     * Returns the series shared statically through CalculatorFragment, not one owned by this
     * fragment.
     */
    protected CashFlowSeries getCashFlowSeries() {
        return CalculatorFragment.globalCashFlowSeries;
    }
    


	@Override
	public void updatedSavedCalculations() {
		// The refresh is posted to the main-thread handler instead of running on the caller's
		// thread, so the adapter and ListView are touched only from the thread that created them.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateSavedCalculationsList();
			}
		});
	}

}
