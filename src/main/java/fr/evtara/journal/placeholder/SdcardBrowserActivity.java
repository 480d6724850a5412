/*
 * Lists the subdirectories of a path under external storage and opens a folio from any directory
 * that holds a Folio.xml file. The path lives in a static field shared by every instance. The text
 * box at the top is the only place it changes: its afterTextChanged listener calls
 * setBaseDirectory, which rebuilds the list and refreshes the adapter. Tapping a plain directory
 * writes its relative path into that box, which relists it, and the back button writes the parent
 * path the same way. onCreate must create the adapter before the first listing and the layout
 * before touching the text box.
 */
package fr.evtara.journal.placeholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.FolioOpenController;
import fr.evtara.journal.utils.DpsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SdcardBrowserActivity extends DpsActivity
{
    /**
     * Static, so the last browsed path is kept for later instances in the same process; it is
     * relative to the external storage directory, and "/" means its root.
     */
    private static String _baseDirectory = "/";

    @Inject
    FolioOpenController _folioOpenController;

    @Inject
    TrackerService _trackerService;

    private List<File> _folioDirectories = null;
    /**
     * Lock object held while the directory list is rebuilt.
     */
    private Object _dataHandle = new Object();

    private FolioListView _listView = null;
    private FolioListAdapter _adapter = null;
    private FolioListLayout _view = null;
    private EditText _edit = null;
    private Button _backButton = null;

    public SdcardBrowserActivity()
    {
        // Android creates activities itself, so the injected fields are filled here from the
        // application graph before onCreate runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the window takes focus, even though the path box is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _adapter = new FolioListAdapter();
        // The adapter must exist first because setBaseDirectory notifies it.
        setBaseDirectory(_baseDirectory);

        _listView = new FolioListView(this);
        ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _listView.setLayoutParams(listParams);

        // Building the layout creates _edit, so the cursor call below depends on this line.
        _view = new FolioListLayout(this);

        _listView.setAdapter(_adapter);
        _view.addView(_listView);

        setContentView(_view);

        // Force editText to have the cursor to the end
        _edit.setSelection(_edit.getText().length());
    }

    public void setBaseDirectory(String baseDirectory)
    {
        _baseDirectory = baseDirectory;
        // Lists the directory synchronously on the calling thread before the list is told to
        // redraw.
        buildDirectoryList();
        _adapter.notifyDataSetChanged();
    }

    private void buildDirectoryList()
    {
        synchronized (_dataHandle)
        {
            // The base path is appended to the storage root with an extra slash; java.io.File
            // collapses repeated separators, so "/" lists the root itself.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + _baseDirectory);
            if (file.exists())
            {
                if (!file.isDirectory())
                {
                    DpsLog.e(DpsLogCategory.TEMPORARY, "Path is not a directory: %s", file);
                }
                else
                {
                    // When the path is missing, is a file, or cannot be listed, _folioDirectories
                    // is left as it was, so the previous listing stays on screen.
                    File[] files = file.listFiles();
                    if (files != null)
                    {
                        _folioDirectories = new ArrayList<File>();
                        for (File child : files)
                        {
                            if (child != null)
                            {
                                if (child.isDirectory())
                                {
                                    _folioDirectories.add(child);
                                }
                            }
                        }
                        // Sorted by File.compareTo, which compares path strings.
                        Collections.sort(_folioDirectories);
                    }
                }
            }
            else
            {
                DpsLog.e(DpsLogCategory.TEMPORARY, "Directory does not exist: %s", file);
            }
        }
    }

    public void onFileSelected(File file)
    {
        boolean isFolio = false;
        // Only direct children are checked, and the name test ignores case, so FOLIO.XML also
        // counts.
        File[] files = file.listFiles();
        if (files != null)
        {
            for (File child : files)
            {
                if (child != null)
                {
                    if ("Folio.xml".compareToIgnoreCase(child.getName()) == 0)
                    {
                        isFolio = true;
                    }
                }
            }
        }
        if (isFolio)
        {
            _folioOpenController.openFolio(file);
        }
        else
        {
            // Strips the storage root to get a path relative to it, e.g.
            // /storage/emulated/0/Folios/A becomes /Folios/A. Setting the text fires
            // afterTextChanged, which lists that directory.
            _edit.setText(file.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
        }
    }

    public class FolioListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return _folioDirectories == null ? 0 : _folioDirectories.size();
        }

        @Override
        public File getItem(int position)
        {
            return _folioDirectories != null && position >= 0 && position < _folioDirectories.size() ? _folioDirectories.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so click handling goes by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView folioLabel = null;
            if (_folioDirectories != null && position >= 0 && position < _folioDirectories.size())
            {
                // A new TextView is built on each call; convertView is not reused.
                folioLabel = new TextView(parent.getContext());
                folioLabel.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                File folio = getItem(position);
                if (folio != null)
                {
                    folioLabel.setText(folio.getName());

                    // Highlights rows holding a file named exactly Folio.xml; this test is
                    // case-sensitive, while onFileSelected's is not.
                    File xml = new File(folio.getAbsoluteFile() + "/Folio.xml");
                    if (xml != null)
                    {
                        if (xml.isFile())
                        {
                            folioLabel.setBackgroundColor(Color.GREEN);
                        }
                    }
                }
                folioLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                folioLabel.setPadding(0, 20, 0, 20);
            }
            return folioLabel;
        }
    }

    public class FolioListView extends ListView
    {

        public FolioListView(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            this.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Bounds are checked against the current list before the entry is used.
                    if (_folioDirectories != null && position >= 0 && position < _folioDirectories.size())
                    {
                        onFileSelected(_folioDirectories.get(position));
                    }
                }
            });
        }
    }

    public class FolioListLayout extends LinearLayout
    {

        public FolioListLayout(Context context)
        {
            super(context);
            init();
        }

        private void init()
        {
            this.setOrientation(LinearLayout.VERTICAL);
            this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout topLayout = new LinearLayout(getContext());
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            topLayout.setPadding(0, 20, 0, 20);

            _edit = new EditText(getContext());
            _edit.setBackgroundColor(Color.LTGRAY);
            // Starts with the saved static path, so a new instance reopens where the last one left
            // off.
            _edit.setText(_baseDirectory);
            _edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            _edit.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    if (s != null)
                    {
                        // Every keystroke relists the typed path; a partial path that does not
                        // exist is only logged, and the old list stays.
                        setBaseDirectory(s.toString());
                        // Force editText to have the cursor to the end
                        _edit.setSelection(_edit.getText().length());
                    }
                }
            });

            _backButton = new Button(getContext());
            _backButton.setText("BACK");
            _backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            _backButton.setPadding(0, 20, 0, 20);

            _backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (_baseDirectory != null)
                    {
                        // Traces: "/Folios/A" gives index 7 and parent "/Folios". "/Folios/A/" has
                        // its trailing slash dropped first and also gives "/Folios". "/Folios" has
                        // index 0 and falls through to "/".
                        int index = _baseDirectory.lastIndexOf('/');
                        if (index > 0)
                        {
                            String parentDirectory = null;
                            if (index >= _baseDirectory.length() - 1)
                            {
                                String withoutTrailingSlash = _baseDirectory.substring(0, index);
                                // Math.max guards a path with no other slash. For "/Folios/", the
                                // last slash of "/Folios" is at 0, so the parent is the empty
                                // string, which lists the storage root.
                                parentDirectory = withoutTrailingSlash.substring(0, Math.max(0, withoutTrailingSlash.lastIndexOf('/')));
                            }
                            else
                            {
                                parentDirectory = _baseDirectory.substring(0, index);
                            }
                            // Navigation happens by writing the text box rather than
                            // _baseDirectory, through the text listener.
                            _edit.setText(parentDirectory);
                        }
                        else
                        {
                            _edit.setText("/");
                        }
                    }
                }
            });

            topLayout.addView(_backButton);
            topLayout.addView(_edit);

            addView(topLayout);
        }
    }
}
