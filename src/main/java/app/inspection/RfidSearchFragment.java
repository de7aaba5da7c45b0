/*
 * Provides a search screen for typed or scanned tag text and turns that text into a
 * comma-separated list of single-quoted, lowercased IDs, passed to the host activity under the key
 * "SperianID". Text containing all of ^, {, } and | is split into brace-delimited chunks and read
 * by BarcodeParser in resolveUniqueIds; any other non-empty text goes through parseRfidInput,
 * which removes a preamble loaded from the SS_AM_CompanyPreambles table and hyphenates 32- and
 * 24-character values. Empty text, or barcode text that yields no IDs, shows an alert instead of
 * searching. The host activity must implement RfidSearchListener, because onAttach casts it.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RfidSearchFragment extends Fragment {

    private Button clearButton;
    private EditText searchInput;

    /**
     * Set in onAttach from the host activity; every search the button sends is delivered through
     * it.
     */
    private RfidSearchListener listener;

    public interface RfidSearchListener {
        /**
         * Receives an object with the single key "SperianID", whose value is the quoted ID list
         * built by the search button.
         */
        void onSearchRequested(JSONObject jsonObject);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement RfidSearchListener makes this cast throw
        // ClassCastException when the fragment attaches.
        listener = (RfidSearchListener) activity;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logs a screen visit to Localytics on every resume, not only when the screen is first
        // built.
        Localytics.tagEvent("Screen Visits", MIMUtilities.createSingleEntryMap("Name", "RFID Search"));
        Localytics.tagScreen("RFID Search");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View searchFragment = layoutInflater.inflate(R.layout.search_screen_rfid, viewGroup, false);
        // Records this screen's index in the activity's static field each time the view is built.
        MIMFragmentsActivity.currentScreen = 3;
        searchInput = (EditText) searchFragment.findViewById(R.id.rfid_search_asset);
        clearButton = (Button) searchFragment.findViewById(R.id.clearrfid_button);
        Button searchButton = (Button) searchFragment.findViewById(R.id.search_frag_search_button);
        Button cancelButton = (Button) searchFragment.findViewById(R.id.search_frag_cancel_button);
        searchInput.requestFocus();
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (searchInput.getText().toString().length() > 0) {
                    searchInput.setText("");
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                JSONObject searchInputs = new JSONObject();
                try {
                    String rfidData = searchInput.getText().toString().trim();
                    // All four marker characters must appear for the text to be read as barcode
                    // data; text missing any one of them takes the preamble path below even if it
                    // contains braces.
                    if(rfidData.contains("^")&&rfidData.contains("{")
                            &&rfidData.contains("}")&&rfidData.contains("|")){
                        String updatedRfidData =  resolveUniqueIds(rfidData);
                        // An empty result means no chunk yielded a non-empty unique ID, so the
                        // user sees the invalid-data alert and no search is sent.
                        if(updatedRfidData == null || updatedRfidData.length()==0){
                            MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
                                    Application.getPreferences().getLabel("SEARCH_INVALID_DATA", ""),
                                    getActivity());
                        }else{
                            searchInputs.put("SperianID", updatedRfidData);
                            listener.onSearchRequested(searchInputs);
                        }
                    }else if (rfidData.length() > 0) {
                        String RFIDdata = parseRfidInput(rfidData);
                        // parseRfidInput returns null when splitting on the preamble leaves
                        // nothing; any other result, including an empty string, is sent as the
                        // search value.
                        if(RFIDdata!=null){
                            searchInputs.put("SperianID", RFIDdata);
                            listener.onSearchRequested(searchInputs);
                        }else if (RFIDdata ==null)
                        {
                            MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
                                    Application.getPreferences().getLabel("SEARCH_INVALID_DATA", ""),
                                    getActivity());
                        }else{
                            MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
                                    Application.getPreferences().getLabel("MESSAGE_RFID_ERROR", ""),
                                    getActivity());
                        }
                    } else {
                        // Whitespace-only input trims to empty and lands here.
                        MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
                                Application.getPreferences().getLabel("SEARCH_EMPTY_VALUE", ""),
                                getActivity());
                    }
                }catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Localytics.tagEvent("Button Action", MIMUtilities.createSingleEntryMap("Name", "Cancel"));
                // Cancel logs the button press and pops this fragment off the back stack without
                // sending a search.
                getActivity().getFragmentManager().popBackStack();
            }
        });
        return searchFragment;
    }

    /**
     * Sorts the text into one of twelve cases by whether a preamble was found, whether the first
     * value spans several lines, and whether that first value has 32, 24 or some other number of
     * characters, then formats the values for that case in the switch below. Cases 1, 4, 5, 8, 9
     * and 12 have a preamble; 2, 3, 6, 7, 10 and 11 do not. The result is lowercased, or null when
     * splitting on the preamble leaves no pieces.
     */
    private static String parseRfidInput(String rfidInput){
        // A null list, returned when the table has no rows, skips preamble matching so every input
        // is handled as having no preamble.
        ArrayList<String> preambleList = loadPreambles();
        String preambleText = null,preamble =null ;
        String GUID =null;
        // The first preamble row found in the input wins, so row order decides between overlapping
        // preambles. Input and preamble are both lowercased for the match.
        rfidInput = rfidInput.toLowerCase();
        if (preambleList != null && rfidInput.length() > 0) {
            for (String candidate : preambleList) {
                preambleText = candidate;
                if (rfidInput.contains(candidate.toLowerCase())) {
                    preamble = preambleText.toLowerCase();
                    break;
                } else {
                    continue;
                }
            }
        }
        int flag = -1;
        StringBuilder quotedIds = new StringBuilder();
        String guid = null;
        String[] datalist = null;
        if (preamble != null) {
            preamble =  preamble.toLowerCase();
            // Every occurrence of the preamble becomes an & and the text is split there, so each
            // piece after index 0 is one value. With preamble "px", "px0a\npx0b" becomes
            // "&0a\n&0b" and splits into "", "0a\n" and "0b". An & already in the text also splits
            // it.
            String trimmedInput = rfidInput.trim().replace(preamble, "&");
            datalist = trimmedInput.split("&");
            // String.split drops trailing empty pieces, so text made only of preambles, such as
            // "pxpx", splits into an empty array and returns null here.
            if (datalist != null && datalist.length == 0) {
                return null;
            }
            String data = datalist[0];
            // When the text starts with the preamble, piece 0 is empty and the case is chosen from
            // piece 1 instead.
            if (data == null || data.length() <= 0) {
                data = datalist[1];
            }
            if (preambleText != null && rfidInput.contains(preamble)) {
                // Only the first line of the chosen piece decides between cases 1, 5 and 9 or 4, 8
                // and 12; later lines and pieces do not affect the case.
                if (data.contains("\n")) {
                    guid = data.split("\n")[0];
                    if (guid.length() == 32) {
                        flag = 1;
                    } else if (guid.length() == 24) {
                        flag = 5;
                    } else {
                        flag = 9;
                    }
                } else {
                    if (data.length() == 32) {
                        flag = 4;
                    } else if (data.length() == 24) {
                        flag = 8;
                    } else {
                        flag = 12;
                    }
                }

            }
        } else {
            // Without a preamble the trimmed, lowercased text is classified by its first line when
            // it has several lines, or by its full length otherwise.
            String trimmedInput = rfidInput.trim();
            String lowerInput = trimmedInput.toLowerCase();
            if (lowerInput.contains("\n")) {
                // The lines are split from the untrimmed (already lowercased) input.
                datalist = rfidInput.split("\n");
                guid = lowerInput.split("\n")[0];
                if (guid.length() == 32) {
                    flag = 3;
                } else if (guid.length() == 24) {
                    flag = 7;
                } else {
                    flag = 11;
                }
            } else if (lowerInput.length() == 32) {
                flag = 2;
            } else if (lowerInput.length() == 24) {
                flag = 6;
            } else {
                flag = 10;


            }


        }


        // Each case appends entries of the form 'value', to quotedIds. A 32-character value is
        // hyphenated 8-4-4-4-12, so "0123456789abcdef0123456789abcdef" becomes
        // '01234567-89ab-cdef-0123-456789abcdef',; a 24-character value is hyphenated 8-4-4-4-4;
        // other non-empty values are quoted unchanged. Quotes are doubled by escapeLiteral before
        // the length check, which can move a value out of the 32- or 24-character form.
        switch (flag) {

            // Starts at piece 1, so text before the first preamble is never added. The length test
            // uses the trimmed piece but slicing uses the raw one, so a piece of 32 characters
            // plus a trailing newline is cut back to its first 32 characters.
            case 1:

                //With preamble with next line
                for (int u = 1; u < datalist.length; u++) {
                    guid = escapeLiteral(datalist[u]);
                    if (guid.trim().length() == 32) {
                        quotedIds.append("'");
                        quotedIds.append(guid.subSequence(0, 8));
                        quotedIds.append("-");// 8
                        quotedIds.append(guid.subSequence(8, 12));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(12, 16));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(16, 20));
                        quotedIds.append("-");
                        quotedIds.append(guid.substring(20, 32));
                        quotedIds.append("',");
                    } else if (guid.length() > 0) {
                        quotedIds.append("'");
                        quotedIds.append(guid);
                        quotedIds.append("',");
                    }

                }

                break;
            // The whole input is one value here because it has no preamble and no line break.
            case 2:
                //Without preamble Without next line

                rfidInput = escapeLiteral(rfidInput);
                if (rfidInput.length() == 32) {
                    quotedIds.append("'");
                    quotedIds.append(rfidInput.subSequence(0, 8));
                    quotedIds.append("-");// 8
                    quotedIds.append(rfidInput.subSequence(8, 12));
                    quotedIds.append("-");
                    quotedIds.append(rfidInput.subSequence(12, 16));
                    quotedIds.append("-");
                    quotedIds.append(rfidInput.subSequence(16, 20));
                    quotedIds.append("-");
                    quotedIds.append(rfidInput.substring(20));
                    quotedIds.append("',");
                } else if (rfidInput.length() > 0) {
                    quotedIds.append("'");
                    quotedIds.append(rfidInput);
                    quotedIds.append("',");
                }
                break;
            case 3:
                //Without preamble with next line
                for (int y = 0; y < datalist.length; y++) {
                    String guid1 = escapeLiteral(datalist[y]);
                    if (guid1.length() == 32) {
                        quotedIds.append("'");
                        quotedIds.append(guid1.subSequence(0, 8));
                        quotedIds.append("-");// 8
                        quotedIds.append(guid1.subSequence(8, 12));
                        quotedIds.append("-");
                        quotedIds.append(guid1.subSequence(12, 16));
                        quotedIds.append("-");
                        quotedIds.append(guid1.subSequence(16, 20));
                        quotedIds.append("-");
                        quotedIds.append(guid1.substring(20, 32));
                        quotedIds.append("',");
                    } else if (guid1.length() > 0) {
                        quotedIds.append("'");
                        quotedIds.append(guid1);
                        quotedIds.append("',");
                    }
                }
                break;
            case 4:
                // With preamble Without next line
                for (int k = 1; k < datalist.length; k++) {
                    guid = escapeLiteral(datalist[k]);
                    if (guid.length() == 32) {
                        quotedIds.append("'");
                        quotedIds.append(guid.subSequence(0, 8));
                        quotedIds.append("-");// 8
                        quotedIds.append(guid.subSequence(8, 12));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(12, 16));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(16, 20));
                        quotedIds.append("-");
                        quotedIds.append(guid.substring(20));
                        quotedIds.append("',");
                    } else if (guid.length() > 0) {
                        quotedIds.append("'");
                        quotedIds.append(guid);
                        quotedIds.append("',");
                    }
                }
                break;
            // As in case 1, the length test is on the trimmed piece and slicing keeps characters 0
            // to 24, so a trailing newline is dropped.
            case 5:
                //With preamble with next line
                for (int i = 1; i < datalist.length; i++) {
                    guid = escapeLiteral(datalist[i]);
                    if (guid.trim().length() == 24) {
                        quotedIds.append("'");
                        quotedIds.append(guid.subSequence(0, 8));
                        quotedIds.append("-");// 8
                        quotedIds.append(guid.subSequence(8, 12));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(12, 16));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(16, 20));
                        quotedIds.append("-");
                        quotedIds.append(guid.substring(20, 24));
                        quotedIds.append("',");
                    } else if (guid.length() > 0) {
                        quotedIds.append("'");
                        quotedIds.append(guid);
                        quotedIds.append("',");
                    }

                }
                break;
            case 6:
                //Without preamble Without next line

                rfidInput = escapeLiteral(rfidInput);
                if (rfidInput.length() == 24) {
                    quotedIds.append("'");
                    quotedIds.append(rfidInput.subSequence(0, 8));
                    quotedIds.append("-");// 8
                    quotedIds.append(rfidInput.subSequence(8, 12));
                    quotedIds.append("-");
                    quotedIds.append(rfidInput.subSequence(12, 16));
                    quotedIds.append("-");
                    quotedIds.append(rfidInput.subSequence(16, 20));
                    quotedIds.append("-");
                    quotedIds.append(rfidInput.substring(20));
                    quotedIds.append("',");
                } else if (rfidInput.length() > 0) {
                    quotedIds.append("'");
                    quotedIds.append(rfidInput);
                    quotedIds.append("',");
                }
                break;
            case 7:
                //Without preamble with next line
                for (int y = 0; y < datalist.length; y++) {
                    guid = escapeLiteral(datalist[y]);
                    if (guid.length() == 24) {
                        quotedIds.append("'");
                        quotedIds.append(guid.subSequence(0, 8));
                        quotedIds.append("-");// 8
                        quotedIds.append(guid.subSequence(8, 12));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(12, 16));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(16, 20));
                        quotedIds.append("-");
                        quotedIds.append(guid.substring(20));
                        quotedIds.append("',");
                    } else if (guid.length() > 0) {
                        quotedIds.append("'");
                        quotedIds.append(guid);
                        quotedIds.append("',");
                    }
                }
                break;
            case 8:
                // With preamble Without next line
                for (int z = 1; z < datalist.length; z++) {
                    guid = escapeLiteral(datalist[z]);
                    if (guid.length() == 24) {
                        quotedIds.append("'");
                        quotedIds.append(guid.subSequence(0, 8));
                        quotedIds.append("-");// 8
                        quotedIds.append(guid.subSequence(8, 12));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(12, 16));
                        quotedIds.append("-");
                        quotedIds.append(guid.subSequence(16, 20));
                        quotedIds.append("-");
                        quotedIds.append(guid.substring(20));
                        quotedIds.append("',");
                    } else if (guid.length() > 0) {
                        quotedIds.append("'");
                        quotedIds.append(guid);
                        quotedIds.append("',");
                    }
                }
                break;
            case 9:
                //With preamble with next line
                for (int ne = 1; ne < datalist.length; ne++) {
                    // Pieces are passed raw; formatGuidSegment removes their line breaks and
                    // escapes them.
                    guid = datalist[ne];
                    quotedIds.append(formatGuidSegment(guid));

                }
                break;
            case 10: {

                // Prints a trace line to standard output before quoting the whole input as one
                // value.
                System.out.println("Any text without Preamble without nextline ");
                quotedIds.append("'");
                quotedIds.append(escapeLiteral(rfidInput));
                quotedIds.append("',");
                break;

            }
            case 11:
                //Without preamble with next line
                for (int y = 0; y < datalist.length; y++) {
                    guid = datalist[y];
                    quotedIds.append(formatGuidSegment(guid));
                }
                break;
            case 12:
                // With preamble Without next line
                for (int z = 1; z < datalist.length; z++) {
                    guid = datalist[z];
                    quotedIds.append(formatGuidSegment(guid));
                }
                break;
        }
        // Drops the trailing comma and then removes every empty entry written as '' followed by a
        // comma. For "'ab','','cd'," the result is "'ab','cd'".
        if (flag != -1) {
            if (quotedIds.length() > 0) {
                quotedIds.setLength(quotedIds.length() - 1);
            }
            GUID = quotedIds.toString().replace("'',", "");
            GUID =  GUID.toLowerCase();
        }
        else
        {
            GUID =null;
        }
        return GUID;
    }

    /**
     * Reads every row of SS_AM_CompanyPreambles in query order and returns them, or null when the
     * query returns no rows; the cursor is closed in the finally block even if reading fails.
     */
    private static ArrayList<String> loadPreambles() {
        InspectionDatabaseHelper dataBase = InspectionDatabaseHelper
                .getInstance(Application.getAppContext());
        Cursor cursor = null;
        ArrayList<String> preamble = null;
        try {
            String GET_PREAMBLES = "select preamble from SS_AM_CompanyPreambles";
            cursor = dataBase.query(GET_PREAMBLES, null);
            if (cursor.moveToFirst()) {
                preamble = new ArrayList<String>();
                int i = 0;
                // The loop is bounded by the row count rather than by moveToNext's result, so each
                // row is read once.
                while (i < cursor.getCount()) {
                    preamble.add(cursor.getString(0));
                    cursor.moveToNext();
                    i++;
                }
            }
        }

        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return preamble;
    }


    /**
     * Formats one raw value as a quoted entry ending in a comma. Line breaks are removed and
     * quotes doubled before the length checks, so a value is measured without its newlines. 32
     * characters are hyphenated 8-4-4-4-12, 24 characters 8-4-4-4-4, and 25 characters use only
     * the first 24, dropping the last; any other value is quoted unchanged, so an empty value
     * gives '',.
     */
    private static StringBuilder formatGuidSegment(String SperianId) {
        StringBuilder quotedIds = new StringBuilder();
        SperianId = SperianId.replace("\n", "");
        SperianId = escapeLiteral(SperianId);
        if (SperianId.length() == 33 && SperianId.contains("\n")) {
            quotedIds.append("'");
            quotedIds.append(SperianId.subSequence(0, 8));
            quotedIds.append("-");// 8
            quotedIds.append(SperianId.subSequence(8, 12));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(12, 16));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(16, 20));
            quotedIds.append("-");
            quotedIds.append(SperianId.substring(20, 32));
            quotedIds.append("',");
        } else if (SperianId.length() == 32) {
            quotedIds.append("'");
            quotedIds.append(SperianId.subSequence(0, 8));
            quotedIds.append("-");// 8
            quotedIds.append(SperianId.subSequence(8, 12));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(12, 16));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(16, 20));
            quotedIds.append("-");
            quotedIds.append(SperianId.substring(20));
            quotedIds.append("',");
        } else if (SperianId.length() == 25) {
            quotedIds.append("'");
            quotedIds.append(SperianId.subSequence(0, 8));
            quotedIds.append("-");// 8
            quotedIds.append(SperianId.subSequence(8, 12));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(12, 16));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(16, 20));
            quotedIds.append("-");
            quotedIds.append(SperianId.substring(20, 24));
            quotedIds.append("',");
        } else if (SperianId.length() == 24) {
            quotedIds.append("'");
            quotedIds.append(SperianId.subSequence(0, 8));
            quotedIds.append("-");// 8
            quotedIds.append(SperianId.subSequence(8, 12));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(12, 16));
            quotedIds.append("-");
            quotedIds.append(SperianId.subSequence(16, 20));
            quotedIds.append("-");
            quotedIds.append(SperianId.substring(20));
            quotedIds.append("',");
        } else {
            if (SperianId.contains("\n")) {
                SperianId =   SperianId.replace("\n", "");

            }
            quotedIds.append("'");
            quotedIds.append(SperianId.subSequence(0, SperianId.length()));
            quotedIds.append("',");

        }
        return quotedIds;

    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL string literal;
     * "it's" becomes "it''s".
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Splits the text at each { and gives each piece its brace back, so "^a{b|c}" yields "{^a" and
     * "{b|c}", including the text before the first brace. Each piece, with line breaks removed,
     * goes to BarcodeParser under "text"; when parse returns true and leaves a non-empty
     * "uniqueId", that ID is escaped, quoted and appended. A missing "uniqueId" throws
     * JSONException, which only skips that piece.
     */
    private static String resolveUniqueIds(String rfidData)
    {
        String[] rfidDataArray = rfidData.split("[{]");
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i< rfidDataArray.length;i++)
        {
            try {
                JSONObject jsonObject = new JSONObject();
                String formttedText =  "{"+rfidDataArray[i];
                String textWithoutNewLine = formttedText.replace("\n","");
                jsonObject.put("text", textWithoutNewLine);
                BarcodeParser parser = new BarcodeParser();
                boolean returnVal =parser.parse(jsonObject);
                if(returnVal && String.valueOf(jsonObject.get("uniqueId")).length() > 0){
                    sb.append("'");
                    sb.append(escapeLiteral(String.valueOf(jsonObject.get("uniqueId"))));
                    sb.append("',");
                }
            }catch (JSONException e){

            }
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        // Applies the same trailing-comma trim and lowercasing as parseRfidInput. Entries whose
        // unique ID was empty are skipped in the loop above.
        return  sb.toString().toLowerCase();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
