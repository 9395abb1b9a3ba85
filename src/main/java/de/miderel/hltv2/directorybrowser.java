/*
 * Shows the folders under external storage as a nested tree of table rows, and each row is tagged
 * with its absolute path. buildTree makes one level, and a folder with subfolders expands in place
 * into its own TableLayout, while a folder without subfolders becomes the gray selection.
 * handleRowClick uses the path tags and the parent chain (row, layout, row) to collapse the old
 * branch and then expand or select the clicked one. onCreate builds the top level and replays
 * clicks along the stored default path. selectedRow is the state shared with reloadSelectedRow and
 * the button listeners.
 */
package de.miderel.hltv2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

public class directorybrowser extends Activity {

	SharedPreferences prefs;
	
	/**
	 * Holds the top-level tree; resetToRoot replaces its only child.
	 */
	ScrollView pathScrollView;
	/**
	 * createRow points this at each new tree's header row, so it is set once any tree exists;
	 * handleRowClick and reloadSelectedRow dereference it.
	 */
	TableRow selectedRow=null;
	/**
	 * Storage root set in onCreate; a row with this tag is the top header, and clicking it resets
	 * the whole tree.
	 */
	String rootPath;
	/**
	 * The layout most recently built by buildTree, not always the top level; onCreate searches it
	 * for the next step of the default path.
	 */
	private TableLayout rootLayout = null;
	EditText pathInput;
	/**
	 * Zero makes every row clickable; any other value makes tree header rows unclickable.
	 */
	int selectMode = 0;

	Context context=this;

	/**
	 * Builds a header row for rootPath, then one row per direct subfolder (plain files are
	 * skipped), and records the result as rootLayout.
	 */
	private TableLayout buildTree(String rootPath) {
		// Indent depth is the segment count minus two, at two spaces each; e.g.
		// "/storage/emulated/0" splits into "", "storage", "emulated", "0", giving depth 2, or
		// four spaces.
		int rows = rootPath.split("/").length-2;

		String offset = "";
		for (int i=0; i<rows; i++ ) offset = offset + "  ";
		TableLayout path = new TableLayout(this);
		rootLayout = path; 
		path.setTag(rootPath);	
		File file = new File(rootPath);
		// The header is created with isRoot true, which makes it the new selectedRow.
		path.addView(createRow(rootPath, offset,true,true));
		offset = offset + "  ";
		File[] fileArray = file.listFiles();
		// listFiles gives null for an unreadable folder; then only the header row is shown.
		for (int i = 0; fileArray != null && i < fileArray.length; i++) {
			if ( fileArray[i].isDirectory() ) {
				if ( hasSubdirectories( fileArray[i].getAbsolutePath() ) ){
					path.addView(createRow(fileArray[i].getAbsolutePath(), offset,true,false));
				}
				else {
					path.addView(createRow(fileArray[i].getAbsolutePath(), offset,false,false));
				}
			}
		}			
		return path;
	}	
	
	
	private TableRow createRow(String fileName, String space, boolean hasSubdirectories, boolean isRoot) {
		
		TableRow row = new TableRow(this);
		
		if ( hasSubdirectories ) {

			TextView label = createLabel(fileName, space, isRoot);
			
			row.addView(label);		
		}
		else {

			TextView label = new TextView(this);
			// The substring keeps the leading slash, so "/x/Music" shows as the indent plus "
			// /Music".
			label.setText(space + " " + fileName.substring(fileName.lastIndexOf("/")));
			label.setTag(fileName);
			row.addView(label);						
		}
		
		if ( this.selectMode != 0 )	row.setClickable( !isRoot );
		else row.setClickable( true );
		row.setOnClickListener(new BrowseClickListener(this));
		// The old selection is turned black before selectedRow moves to this header.
		if ( isRoot ) {unselect(); selectedRow = row; row.setBackgroundColor(Color.GRAY);}
		row.setTag(fileName);
		return row;
	}	
	

	/**
	 * Only resets the color; the caller must reassign selectedRow.
	 */
	private void unselect() {
		if ( selectedRow != null ) selectedRow.setBackgroundColor(Color.BLACK);
	}

	void handleRowClick(View v) {

		String clickedRowTag = v.getTag().toString();
		// A click on the row that is already selected does nothing.
		if (!clickedRowTag.equals( selectedRow.getTag().toString() ) ) {
			if (!clickedRowTag.equals(rootPath) ) {
			
				TableLayout clickedRowLayout = (TableLayout)v.getParent();
				// Same layout means the old selection is a sibling, so only its color needs
				// clearing.
				if ( selectedRow.getParent().equals( clickedRowLayout) ) {
					unselect();

				} 
				else {
				
					// Each expanded level is a TableLayout inside a TableRow, so two getParent
					// calls climb one level; the loop stops at the ancestor row that lies in the
					// clicked row's layout, and that branch is collapsed.
					TableRow prevselect = (TableRow)selectedRow.getParent().getParent();
					TableLayout selectRowLayout = (TableLayout) prevselect.getParent(); 
					while ( !selectRowLayout.equals( clickedRowLayout) ) {
						prevselect = (TableRow)prevselect.getParent().getParent();
						selectRowLayout = (TableLayout)prevselect.getParent(); 
					}
					String tagName = (String)prevselect.getTag();
					prevselect.removeAllViews();
					
					prevselect.setClickable(true);
					
					String prevoffset = "";
					// Uses the same depth rule as buildTree, so the collapsed "+" label lines up
					// with its siblings.
					int prevrows = tagName.split("/").length-2;
					for (int i=0; i<prevrows; i++ ) prevoffset = prevoffset + "  ";
					prevselect.addView( createLabel(tagName, prevoffset, false ) );
					selectedRow=null;

				}
				
				String clickedRowPath = v.getTag().toString();
				if ( hasSubdirectories( clickedRowPath ) ) {
					TableRow row = (TableRow)v;
					// A header row (first child of its layout) whose enclosing row has the same
					// path stands for that branch, so the enclosing row is rebuilt instead of
					// nesting the branch inside itself.
					if (clickedRowLayout.getChildAt(0).equals(v)) {
						TableRow clickedRow = (TableRow)v.getParent().getParent();
						if ( clickedRow.getTag().toString().equals(clickedRowPath ) ) {										
							row = clickedRow;
						}
					}
					// The label is replaced by a whole subtree, whose header becomes the selection
					// inside buildTree.
					row.removeAllViews();
					row.addView (buildTree(clickedRowPath));	
					row.setClickable(false);

				}
				else {
					v.setBackgroundColor(Color.GRAY);
					selectedRow = (TableRow)v;
					
				}

			}
			else {
				// klick auf Root
				this.resetToRoot();
				
			}
		}
		
	}
	
	/**
	 * Rebuilds only the top level, which also moves selectedRow and rootLayout to it.
	 */
	final void resetToRoot() {
		this.pathScrollView.removeAllViews();
		pathScrollView.addView(buildTree(Environment.getExternalStorageDirectory().toString()));
	}

	// Rebuilds the tree below the selected row, or the whole tree if the root is selected
	static void reloadSelectedRow(directorybrowser browser) {
		if ( browser.selectedRow.getTag().toString().equals(browser.rootPath) ) {
			browser.resetToRoot();
		}
		else {
			// A row of the top level lies in the scroll view, not in a row, so it is rebuilt itself.
			TableRow parentRow = browser.selectedRow.getParent().getParent() instanceof TableRow ? (TableRow)browser.selectedRow.getParent().getParent() : browser.selectedRow;
			// Same path means the selection is that branch's header, so the enclosing row is
			// rebuilt; otherwise the selected leaf row is rebuilt in place.
			if ( parentRow.getTag().toString().equals(browser.selectedRow.getTag().toString()) ) {
				parentRow.removeAllViews();
				// Disabled and turned black, because the header of the new subtree now carries the
				// selection.
				parentRow.setEnabled(false);
				parentRow.setBackgroundColor(Color.BLACK);
				parentRow.addView(browser.buildTree(browser.selectedRow.getTag().toString()));
			}
			else {
				browser.selectedRow.removeAllViews();
				browser.selectedRow.setEnabled(false);
				browser.selectedRow.setBackgroundColor(Color.BLACK);
				browser.selectedRow.addView(browser.buildTree(browser.selectedRow.getTag().toString()));
			}
		}
	}
	
	/**
	 * "+" marks a folder that can expand, and "-" marks the header of an expanded tree.
	 */
	private TextView createLabel(String fileName, String space, boolean isRoot) {
		
		TextView label = new TextView(this);
		
		if ( !isRoot )
			label.setText(space + "+" + fileName.substring(fileName.lastIndexOf("/")));
		else
			label.setText(space + "-" + fileName.substring(fileName.lastIndexOf("/")));
		label.setTag(fileName);
		
		return label;
	}
	
	/**
	 * True only for an existing, writable folder with at least one subfolder. A read-only folder
	 * therefore never expands and is selected instead.
	 */
	private static boolean hasSubdirectories(String fileName) {
		File file = new File(fileName);
		if (file.exists() && (file.canWrite())) {
			
			File[] fileArray = file.listFiles();
			for (int i = 0; fileArray != null && i < fileArray.length; i++) {
				if ( fileArray[i].isDirectory() ) return true;
				}
		}
		return false;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rootPath = Environment.getExternalStorageDirectory().toString();
        
        // Falls back to the storage root when no default path is stored.
        String defaultPath = prefs.getString("defaultpath", rootPath);

        this.setContentView(R.layout.directory);
        pathScrollView = (ScrollView)findViewById(R.id.scrollViewPath);
        
		pathScrollView.addView(buildTree(Environment.getExternalStorageDirectory().toString()));
		
		// Assumes at least two segments. For "/storage/emulated/0/Music", buffer goes "/storage",
		// "/storage/emulated", "/storage/emulated/0", and so on. The header match for
		// "/storage/emulated/0" is ignored as already selected, and "/storage/emulated/0/Music" is
		// clicked, which expands it and moves rootLayout one level down.
		String[] defaultPathList = defaultPath.split("/");
		String buffer =defaultPathList[0]+"/"+defaultPathList[1];
		for (int path=2; path<defaultPathList.length; path++) {
			buffer = buffer + "/" + defaultPathList[path];
			for (int i=0; i<rootLayout.getChildCount();i++)
				if ( buffer.equals( rootLayout.getChildAt(i).getTag().toString() ) ) this.handleRowClick(rootLayout.getChildAt(i));
			}

        ((Button) findViewById(R.id.button_ok)).setOnClickListener(new SaveDefaultPathListener(this));
        
        ((Button) findViewById(R.id.button_cancel)).setOnClickListener(new CloseClickListener(this));

        ((ImageButton) findViewById(R.id.imageButtonAddFolder)).setOnClickListener(new FolderCreateListener(this));
    }

}
