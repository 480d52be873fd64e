/*
 * Lets the user search products by typing. Each text change that leaves more than three characters
 * sends a GET request through the shared Volley queue. The JSON reply then replaces the contents
 * of the list that the RecyclerView adapter displays. The time zone is read once from the
 * "userdetail" preferences in onCreate and sent with every request. The products list is shared by
 * the adapter and the response handler, which clears and refills it in place. Replies whose query
 * no longer matches the text field are dropped.
 */
package com.raldevo.cart;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.controller.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchActivity extends AppCompatActivity implements TextWatcher,View.OnClickListener{

    ImageView backIcon;
    EditText searchEditText;

    SharedPreferences prefs;

    LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;

    ProductListAdapter adapter;
    /**
     * Created once and handed to the adapter in initViews; responses clear and refill this same
     * instance instead of reassigning it, because the adapter keeps its own reference to it.
     */
    private ArrayList<ProductItem> products=new ArrayList<>();
    ProgressBar progressBar;

    private TextView noResultView;
    /**
     * Stays empty when no time zone is stored, in which case the timezone parameter is still sent,
     * just with no value.
     */
    private String timeZone="";

    long userId=-1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search_activity);

        prefs=getSharedPreferences("userdetail", MODE_PRIVATE);

        userId=prefs.getLong("id",-1);
        timeZone=prefs.getString("user_time_zone","");
        initViews();
    }

    private void initViews(){
        backIcon=(ImageView) findViewById(R.id.backIV);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEditText=(EditText) findViewById(R.id.searchET);
        noResultView=(TextView) findViewById(R.id.no_result);

        searchEditText.addTextChangedListener(this);

        progressBar=(ProgressBar) findViewById(R.id.progressBar);

        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);

        layoutManager=new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter and the response handler share this list, so adapter.notifyDataSetChanged()
        // after a refill is what makes new results appear.
        adapter=new ProductListAdapter(this,products);
        recyclerView.setAdapter(adapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void searchProducts(String query){
        progressBar.setVisibility(View.VISIBLE);
        // The cart type is fixed at 3 and the request asks for the first page of 20 results; only
        // the query is URI-encoded, so typing "red tea" sends query=red%20tea.
        String url= AppConstants.PRODUCT_SEARCH_URL+"?cartTypeId=3&pageSize=20&pageNo=0&timezone="+timeZone+"&query="+Uri.encode(query);
        Log.e("url",url);

        StringRequest request=new StringRequest(Request.Method.GET, url,  new Response.Listener<String>(){
            @Override
            public void onResponse(String data) {
                progressBar.setVisibility(View.GONE);
                // Earlier requests are not cancelled while the user types, so an older reply can
                // land after a newer one. Comparing the query with the field's current text drops
                // it: typing "milky" sends "milk" and then "milky", and a late "milk" reply is
                // ignored.
                if(!query.equals(searchEditText.getText().toString()))
                    return;
                try {
                    // The list is cleared inside the try, so a reply that fails to parse leaves it
                    // empty or partly filled rather than holding the previous results.
                    products.clear();
                    JSONObject onJsonObject=new JSONObject(data);
                    // A reply without a "content" array throws JSONException, which the catch
                    // below handles.
                    JSONArray dataArray=onJsonObject.getJSONArray("content");



                    for(int i=0;i<dataArray.length();i++){
                        ProductItem productItem=new ProductItem();
                        JSONObject offerObject=dataArray.getJSONObject(i);

                        // productId is required: if it is missing, getLong throws and parsing
                        // stops, but the items added before that point stay in the list.
                        productItem.setProductId(offerObject.getLong("productId"));

                        // All other fields are optional; an absent key and a JSON null both fall
                        // back to an empty string or zero, so the adapter sees the two cases the
                        // same way.
                        if(offerObject.has("name") && !offerObject.isNull("name"))
                            productItem.setName(offerObject.getString("name"));
                        else
                            productItem.setName("");
                        if(offerObject.has("totalNoOfRating") && !offerObject.isNull("totalNoOfRating"))
                            productItem.setTotalNoOfRating(offerObject.getInt("totalNoOfRating"));
                        else
                            productItem.setTotalNoOfRating(0);
                        if(offerObject.has("defaultImage") && !offerObject.isNull("defaultImage"))
                            productItem.setDefaultImage(offerObject.getString("defaultImage"));
                        else
                            productItem.setDefaultImage("");
                        if(offerObject.has("unit") && !offerObject.isNull("unit"))
                            productItem.setUnit(offerObject.getString("unit"));
                        else
                            productItem.setUnit("");
                        if(offerObject.has("price") && !offerObject.isNull("price"))
                            productItem.setPrice(offerObject.getDouble("price"));
                        else
                            productItem.setPrice(0.0);
                        if(offerObject.has("priceForeign") && !offerObject.isNull("priceForeign"))
                            productItem.setPriceForeign(offerObject.getDouble("priceForeign"));
                        else
                            productItem.setPriceForeign(0.0);

                        if(offerObject.has("avgRating") && !offerObject.isNull("avgRating"))
                            productItem.setAvgRating((float) offerObject.getDouble("avgRating"));
                        else
                            productItem.setAvgRating(0.0f);
                        products.add(productItem);


                    }
                    adapter.notifyDataSetChanged();
                    // The empty-result message is updated only after a full successful parse.
                    if(products.size()==0)
                         noResultView.setVisibility(View.VISIBLE);
                    else
                         noResultView.setVisibility(View.GONE);


                } catch (JSONException e) {
                    // Items parsed before the failure are still shown by this refresh, and the
                    // empty-result message keeps whatever visibility it had.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only hides the spinner; whatever the list held before
                // stays on screen.
                progressBar.setVisibility(View.GONE);

            }
        });


        // Waits 60 seconds with zero retries, so a search that times out is not sent again.
        request.setRetryPolicy((new DefaultRetryPolicy(60000, 0, 1.0f)));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searches start at four characters, and every later edit that leaves more than three
        // characters sends a new request, including deletions. Shortening the text to three
        // characters or fewer sends nothing and leaves the last results visible.
        if(s.length()>3){
            searchProducts(s.toString());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {

    }
}
