/*
 * Builds the settings screen from an XML preference resource and ties its "export" and "import"
 * entries to dialogs that move statistics out of and into the app as text. Both click handlers use
 * the "stats" shared preferences opened once in onCreate. Export passes them to StatisticsExport
 * and shows the result in an editable field inside a dialog that has only an OK button. Import
 * waits for OK, then passes the typed text and the same preferences to StatisticsImport and
 * reports the result in a toast, while Cancel changes nothing.
 */
package torremex.sudoku.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.Toast;

import torremex.sudoku.R;
import torremex.sudoku.statistics.StatisticsExport;
import torremex.sudoku.statistics.StatisticsImport;

/**
 * The settings read by the other screens through the default shared preferences, plus export and
 * import of the "stats" preferences as a checksummed code.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference tree has to be inflated before findPreference runs below, or the "export"
        // and "import" keys are not found.
        addPreferencesFromResource(R.xml.preferences);
        // Declared final so the anonymous listeners can capture it. Private mode keeps the file to
        // this app.
        final SharedPreferences stats = getSharedPreferences("stats", MODE_PRIVATE);

        findPreference("export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Shown in a text field so the code can be selected and copied.
                EditText code = new EditText(PreferencesActivity.this);
                code.setText(new StatisticsExport(stats).exportStatistics());
                new AlertDialog.Builder(PreferencesActivity.this).setTitle(R.string.pref_export)
                        .setView(code).setPositiveButton(android.R.string.ok, null).show();
                // Returning true tells the framework the click was handled.
                return true;
            }
        });

        findPreference("import").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Declared final because the OK listener reads its text only when the button is
                // pressed, after the user has typed or pasted the code.
                final EditText code = new EditText(PreferencesActivity.this);
                new AlertDialog.Builder(PreferencesActivity.this).setTitle(R.string.pref_import)
                        .setView(code)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A bad checksum or malformed text throws before anything is
                                // stored.
                                int message = R.string.import_ok;
                                try {
                                    // The text is read at click time and passed on as typed, with
                                    // no trimming.
                                    new StatisticsImport(stats, code.getText().toString()).importStatistics();
                                } catch (Exception e) {
                                    // Catching Exception rather than a narrower type means any
                                    // failure during import ends in the error toast instead of
                                    // escaping the click handler.
                                    message = R.string.import_err;
                                }
                                Toast.makeText(PreferencesActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
                // Consumes the click, as the export handler does.
                return true;
            }
        });
    }
}
