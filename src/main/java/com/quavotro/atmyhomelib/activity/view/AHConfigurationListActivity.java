/*
 * Fetches an XML list of configurations from the host named in the fragment's "HOST" argument,
 * shows the entries whose type is "db", and downloads the one the user picks into the app's
 * database folder. onActivityCreated and onResume post the getList runnable with a one-second
 * delay. That runnable starts a GetList task, which calls getList() on a worker thread; each
 * parsed entry is added to the adapter on the UI thread. A tap on an entry asks for confirmation,
 * then GetDb streams the file while driving the progress bar and passes the saved path to
 * AHImportDatabase. That import reports back through the two delegate callbacks at the end, which
 * hide the progress views.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseFragment;
import com.quavotro.atmyhomelib.model.AHConfiguration;
import com.quavotro.atmyhomelib.model.AHDatabaseHelper;
import com.quavotro.atmyhomelib.task.AHImportDatabase;
import com.quavotro.atmyhomelib.task.AHImportExportDatabaseDelegate;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Fragment per la lista delle configurazioni.
 * 
 */
public class AHConfigurationListActivity extends AHBaseFragment implements AdapterView.OnItemClickListener, AHImportExportDatabaseDelegate {

    /**
     * Created on the thread that builds the fragment; it delays the first list fetch, and onPause
     * removes the pending fetch through it.
     */
    private Handler handler = new Handler();
    
    /**
     * Read from the "HOST" argument in onCreate and stays null when no arguments were given; both
     * the list URL and every download URL are built from it.
     */
    private String   host;
    private ListView listView;

    private ProgressBar progressBar;
    private TextView    progressBarText;
    /**
     * Built in onActivityCreated, before the delayed fetch can fire; getList only adds to it
     * through runOnUiThread, so it is changed on the UI thread alone.
     */
    private ArrayAdapter<AHConfiguration> arrayAdapter;
    
    /**
     * Stays null until the getList runnable first runs; onResume treats null as "no fetch started
     * yet".
     */
    private AsyncTask<String, Void, Boolean> getListTask;

    /**
     * Set by onPause and cleared by onResume; GetList checks it so it does not change the title
     * icon while the fragment is going away.
     */
    private boolean isClosing = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments, host stays null and the URLs will contain the text "null".
        if (getArguments() != null) {
            host = this.getArguments().getString("HOST");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.configuration_list, container, false);
        listView = (ListView) v.findViewById(R.id.configurationList);
        this.progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        this.progressBarText = (TextView) v.findViewById(R.id.progress_bar_text);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.Configurations);
        setLittleIcon(R.drawable.icon_down);
        mActivity.plantTitle().setVisibility(View.INVISIBLE);
        this.progressBarText.setText(getString(R.string.DownloadingTheConfiguration));
        // onResume runs right after this and, with getListTask still null, removes and re-posts
        // the same runnable, so only one delayed fetch is pending.
        handler.postDelayed(getList, 1000);
        arrayAdapter = new ArrayAdapter<AHConfiguration>(getContext(), R.layout.simple_list_item_1);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
    }

    private Runnable getList = new Runnable() {
        public void run() {
            getListTask = new GetList();
            getListTask.execute(String.format("http://%s/list",host));
        }
    };

    public void onResume() {
        isClosing = false;
        // Only reschedules when no fetch has been started; removing first keeps a second copy of
        // the callback from queuing up.
        if (getListTask == null) {
            handler.removeCallbacks(getList);
            handler.postDelayed(getList, 1000);
        }
        super.onResume();
    }
        
    public void onPause() {
        // Setting the flag first, then removing the pending runnable and cancelling the task with
        // interruption, stops a late fetch from starting or reporting; entries already posted to
        // the adapter stay.
        isClosing = true;
        handler.removeCallbacks(getList);
        if (getListTask != null) {
            getListTask.cancel(true);
        }
        super.onPause();
    }
    
    /**
     * Runs getList off the UI thread; its Boolean result is true when communication or parsing
     * failed.
     */
    class GetList extends AsyncTask<String, Void, Boolean> {
        private String hostName;
        protected Boolean doInBackground(String... location) {
            hostName = location[0];
            return getList(hostName);
        }
        protected void onPostExecute(Boolean someError) {
            // A cancelled AsyncTask gets onCancelled instead of this method, so the isClosing
            // check mainly covers a pause that happens after the task has finished.
            if ((!isCancelled()) && !isClosing) {
                setLittleIcon(R.drawable.icon_down);
            }
            if (someError) {
                // Inflates the custom warning layout and shows it in a dialog with only an OK
                // button.
                LayoutInflater inflater = (LayoutInflater) AHConfigurationListActivity.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.warning_dialog,
                                               null);
                TextView message = (TextView) layout.findViewById(R.id.text);
                ImageView image = (ImageView) layout.findViewById(R.id.icon);
                image.setImageResource(R.drawable.ic_menu_error);
                message.setText(getString(R.string.ImportFailed));
                // Crea un Alert che ci avverte di ciò che è successo.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(layout);
                AlertDialog progressDialog = builder.setPositiveButton("OK",
                                                                       new DialogInterface.OnClickListener() {
                                                                           @Override
                                                                           public void onClick (DialogInterface aDialog, int aWhich) {
                                                                               // Pressing OK pops the fragment back stack, so a
                                                                               // failed fetch leaves this screen.
                                                                               AHConfigurationListActivity.this.getActivity().getSupportFragmentManager().popBackStack();
                                                                           }
                                                                       })
                        .create();

                progressDialog.show();
            }
        }
    }

    /**
     * Scarica la lista delle configurazioni dal server.
     * @param location URL della lista da richiedere.

     * @return Boolean true se ci sono stati problemi di comunicazione con il server o di lettura dei dati.
     */
    Boolean getList(final String location) {

        // Only a 200 response with an entity is parsed; any other status, or a null entity,
        // returns false with no entries added, just as a successful but empty list would.
        boolean someError = false;
        // Each call opens its own client, and the outer finally closes it.
        HttpClient client = AndroidHttpClient.newInstance("Android");

        HttpGet getRequest = null;
        try {
            getRequest = new HttpGet(location);
            HttpResponse getResponse;

            getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                
                HttpEntity resEntity = getResponse.getEntity();
                if (resEntity != null) {    
                    InputStream content = null;
                    try {
                        content = resEntity.getContent();
                        
                        DocumentBuilderFactory dbf = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // Expects a document whose configuration elements each hold a name, a type
                        // and a title element, for example
                        // <configuration><name>home.db</name><type>db</type><title>Home</title></configuration>.
                        Document doc = db.parse(content);
                        Node name = null;
                        Node title = null;
                        Node type = null;

                        // Normalizing merges adjacent text nodes, so item(0) of each child element
                        // below holds the whole text rather than a fragment of it.
                        doc.getDocumentElement().normalize();
                        NodeList nodeLst = doc.getElementsByTagName("configuration");
                        for (int s = 0; s < nodeLst.getLength(); s++) {
                            Node fstNode = nodeLst.item(s);
                            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element fstElmnt = (Element) fstNode;
                                // Reset for every configuration element, so that values from the
                                // previous element cannot fill in missing ones.
                                name = null;
                                title = null;
                                type = null;

                                NodeList nameList = fstElmnt.getElementsByTagName("name");
                                // getElementsByTagName searches all descendants, and an entry is
                                // kept only when exactly one match is found; zero or duplicate
                                // tags leave the node null, and so does an element with no
                                // children.
                                if (nameList.getLength() == 1) {
                                    Element nameElement = (Element) nameList.item(0);
                                    name = nameElement.getChildNodes().item(0);
                                }
                                NodeList typeList = fstElmnt.getElementsByTagName("type");
                                if (typeList.getLength() == 1) {
                                    Element typeElement = (Element) typeList.item(0);
                                    type = typeElement.getChildNodes().item(0);
                                }
                                NodeList titleList = fstElmnt.getElementsByTagName("title");
                                if (titleList.getLength() == 1) {
                                    Element titleElement = (Element) titleList.item(0);
                                    title = titleElement.getChildNodes().item(0);
                                }

                                if (type != null && name != null && title != null) {
                                    // Exact, case-sensitive match on the type text; entries of any
                                    // other type are silently skipped.
                                    if (type.getNodeValue().compareTo("db") == 0) {
                                        // Final copies let the anonymous Runnable capture the
                                        // nodes, since name and title are reassigned on the next
                                        // loop pass.
                                        final Node name_def = name;
                                        final Node title_def = title;

                                        // Each accepted entry is posted as its own UI-thread job,
                                        // so the list fills in while parsing continues.
                                        getActivity().runOnUiThread(new Runnable(){
                                                public void run() {
                                                    AHConfiguration config = new AHConfiguration();
                                                    config.name = name_def.getNodeValue();
                                                    config.type = AHConfiguration.AHConfigurationType.ConfigurationTypeDb;
                                                    try {
                                                        // Titles come URL-encoded: "Casa%20Mia" or
                                                        // "Casa+Mia" becomes "Casa Mia". A bad escape
                                                        // throws, and the raw text is then used instead.
                                                        config.title = URLDecoder.decode(title_def.getNodeValue(), "utf-8");    
                                                    }
                                                    catch (Exception e) {
                                                        config.title = title_def.getNodeValue();
                                                    }
                                                    arrayAdapter.add(config);
                                                    arrayAdapter.notifyDataSetChanged();
                                                }
                                            });
                                    }
                                }
                            }
                        }

                    } 
                    catch (SAXException e) {
                        // Every parse, I/O or other failure while reading the body only sets the
                        // error flag; entries already posted stay in the list.
                        someError = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        someError = true;
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        someError = true;
                        e.printStackTrace();
                    }catch (FactoryConfigurationError e) {
                        someError = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        someError = true;
                        e.printStackTrace();
                    } finally {
                        // Both the stream close and consumeContent can throw IOException, which
                        // falls to the outer catch and also marks the error.
                        if (content != null) {
                            content.close();
                        }
                        resEntity.consumeContent();
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // Aborting releases the connection held by the request; a malformed URL, such as one
            // built from a null host with bad characters, throws IllegalArgumentException.
            someError = true;
            e.printStackTrace();
            if (getRequest != null) {
                getRequest.abort();    
            }
        } catch (Exception e) {
            someError = true;
            e.printStackTrace();
            if (getRequest != null) {
                getRequest.abort();    
            }
        } finally {
            if ((client != null) && (client instanceof AndroidHttpClient)) {
                ((AndroidHttpClient) client).close();
            }
        }

        // true means failure, and GetList then shows the error dialog.
        return someError;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
        // arg2 is the clicked position; the adapter returns the AHConfiguration stored there.
        final AHConfiguration conf = (AHConfiguration) listView.getItemAtPosition(arg2);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.ImportConfiguration) + " " + conf.title + "?").setCancelable(false)
               .setPositiveButton(getString(R.string.Import), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new GetDb().execute("http://" + host + "/download/" + conf.name);
            }
        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Downloads one database file; the progress values are percentages, and the result is the
     * saved File or null on failure.
     */
    class GetDb extends AsyncTask<String, Integer, File> {
        public GetDb() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download, resetting the bar to zero and making both
            // progress views visible.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            progressBarText.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the percentages published from the download loop, on the UI thread.
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected File doInBackground(String... location) {
            String url = location[0];
            HttpClient client = AndroidHttpClient.newInstance("Android");

            HttpGet getRequest = null;
            File dbFile = null;
            try {
                getRequest = new HttpGet(url);
                HttpResponse getResponse;

                getResponse = client.execute(getRequest);
                final int statusCode = getResponse.getStatusLine().getStatusCode();

                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity resEntity = getResponse.getEntity();
                    if (resEntity != null) {

                        InputStream is = null;  
                                
                        try {
                            is = resEntity.getContent();
                            
                            // Determine the total size of the file.
                            long total = resEntity.getContentLength();
                            // Wrapping the URL in File only extracts the last path segment, so
                            // ".../download/home.db" gives "home.db" as the target name.
                            File filename = new File(url);
                            dbFile = new File(AHConstants.dbNativePath(getContext()), filename.getName());
                            // When a file with that name already exists, a fresh name from
                            // AHDatabaseHelper.getNewDbName() plus ".db" is used, so no existing
                            // database is overwritten.
                            if (dbFile.exists()) {
                                dbFile = new File(AHConstants.dbNativePath(getContext()), AHDatabaseHelper.getNewDbName() + ".db");
                            }

                            FileOutputStream fos = new FileOutputStream(dbFile);
                            try {
                            long tot = 0;

                            // Copies in 1 KB chunks until read reports no more bytes.
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);

                                // Calculate the current download progress in percent.
                                tot += len;
                                // Long arithmetic keeps tot * 100 from overflowing on large files;
                                // for example, with total 4096, tot 1024 gives 25 and tot 4096
                                // gives 100.
                                final int percent = (int) ((tot * 100) / total);

                                // Publish progress to update the progressbar.
                                publishProgress(percent);
                            }
                            } finally {
                                // The output stream is closed even when the copy throws, before
                                // the input stream and entity are released below.
                                fos.close();
                            }
                        }
                        finally {
                            if (is != null) {
                                is.close();
                            }
                            resEntity.consumeContent();
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // Any failure nulls the result, so onPostExecute reports that the download failed;
                // the request is aborted to free the connection.
                dbFile = null;
                if (getRequest != null) {
                    getRequest.abort();
                }
            } catch (IllegalArgumentException e) {
                dbFile = null;
                if (getRequest != null) {
                    getRequest.abort();
                }
            } catch (IOException e) {
                dbFile = null;
                if (getRequest != null) {
                    getRequest.abort();
                }
            } catch (Exception e) {
                dbFile = null;
                if (getRequest != null) {
                    getRequest.abort();
                }
            } finally {
                // The client is closed on every path, after all the entity cleanup above.
                if ((client != null) && (client instanceof AndroidHttpClient)) {
                    ((AndroidHttpClient) client).close();
                }
            }
            
            return dbFile;
        }

        /**
         * On success it shows the imported message and starts AHImportDatabase with the file's
         * absolute path, passing this fragment as the delegate that will hide the progress views.
         */
        protected void onPostExecute(File list) {
            if (list != null) {
                progressBarText.setText(getString(R.string.ConfigurationIsCorrectlyImported));
                new AHImportDatabase(getContext(), AHConfigurationListActivity.this).execute(list.getAbsolutePath());    
            }
            else {
                // On failure the progress views stay visible with the failure text, since only the
                // import delegate callbacks hide them.
                progressBarText.setText(getString(R.string.UnableToDownloadTheConfiguration));
            }
        }
    }
    
    @Override
    public void onPostExecute(boolean completed) {
        // Delegate callback from AHImportDatabase; the views are hidden whatever the value of
        // completed.
        progressBar.setVisibility(View.GONE);
        progressBarText.setVisibility(View.GONE);
    }

    @Override
    public void onCancelExecute() {
        // Cancelling the import hides the progress bar and its text in the same way as completion.
        progressBar.setVisibility(View.GONE);
        progressBarText.setVisibility(View.GONE);
    }
}
