package com.valbevan.cashcalculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valbevan.util.ContentServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogRedeemCodeFragment extends BaseDialogFragment{
	
	private OnRedeemListener listener;
	// The redeeming thread reads it after the dialog is dismissed, when getActivity() is null.
	private ContentResolver contentResolver;
	
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	contentResolver = getActivity().getContentResolver();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_redeem_code, null);
        
      //Get references
        final EditText fieldCode = (EditText)view.findViewById(R.id.fieldCode);
        
        
        builder.setView(view)
        	.setTitle("Sample Studio Code:")
        	.setInverseBackgroundForced(true)
        	.setPositiveButton(R.string.redeem, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   final Editable codeEditable = fieldCode.getText();
			        	   
			        	   if(codeEditable != null && codeEditable.length() > 0) {
			        		   InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			        		   imm.hideSoftInputFromWindow(fieldCode.getWindowToken(),0);
			        		   
				        	   Thread th = new Thread(new Runnable() {				
								@Override
								public void run() {
									String code = codeEditable.toString();
									
									List<String> productIds = redeemCode(code);
									if(productIds == null)
										showErrorFailure();
									else if(productIds.size() == 0)
										showErrorBadCode();
									else {
										// Unlock the ids by signalling PurchaseManager has setup the content as purchased
										PurchaseManager purchaseManager = PurchaseManager.getInstance();
										
										for(String productId : productIds) {
											Log.d("DRCF","unlocking: "+productId);
											purchaseManager.recordContentPurchase(productId,code);
											purchaseManager.provideContent(productId);
										}
										
										showSuccessfulRedemption(productIds);
									}
										
								}
							});
				        	   th.start();
			       	   }
		           }
		       })
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   getDialog().cancel();
		           }
		       });
        
        // Create the AlertDialog object
        return builder.create();
    }
    
    protected void showErrorFailure() {
    	if(getListener() != null)
    		getListener().onFailure();
	}
    
    protected void showErrorBadCode() {
    	if(getListener() != null)
    		getListener().onFailureInvalidCode();
    }

	protected void showSuccessfulRedemption(List<String> productIds) {
		if(getListener() != null)
			getListener().onSuccess(productIds);
	}
    
    // Asks the server which products the code unlocks for this device.
    // Returns null if the server could not be reached or its reply could not be read.
    protected List<String> redeemCode(String promotionCode) {
    	BufferedReader reader = null;
    	
    	try {
			List<String> productIds = new LinkedList<String>();
			
    		String obtainAdKey = "http://www.samplestudio.example/appcontent/10biiFinancialCalculator/promocodes/redeemPromoCode.php?adid=%1$s&promoCode=%2$s";
    		String android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID); 
    		String obtainPromoCodesFull = String.format(obtainAdKey, android_id, URLEncoder.encode(promotionCode, "UTF-8"));
    		URL url = new URL(ContentServer.url(obtainPromoCodesFull));
    		
			reader = new BufferedReader(
					new InputStreamReader(url.openStream()));
    		
			StringBuilder builder = new StringBuilder();
			String aux = "";
			
			while ((aux = reader.readLine()) != null) {
			    builder.append(aux);
			}
			
			String json = builder.toString();
			
			if(json.length() > 0) {
	    		JSONObject jobject = new JSONObject(json);
	    		
	    		if(jobject.getInt("success") > 0) {
		    		JSONArray  jsampleDetails = jobject.getJSONArray("appIds");
	
		    		for(int i = 0; i < jsampleDetails.length(); i++) {
		    			String test = jsampleDetails.getString(i);
		    			
		    			productIds.add(test);
		    		}
	    		}
			}
			
			return productIds;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
    }
    
    
    
    
    
    public interface OnRedeemListener {
		// Called when the code unlocked at least one product
		public void onSuccess(List<String> productIds);
		
		// Called when the server could not be reached or its reply could not be read
	    public void onFailure();

		// Called when the server unlocked nothing for the code
		public void onFailureInvalidCode();
	}

	public OnRedeemListener getListener() {
		return listener;
	}

	public void setListener(OnRedeemListener listener) {
		this.listener = listener;
	}
	
}
