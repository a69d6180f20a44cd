/*
 * Collects an eight-digit birth date and a male or female choice, stores them through PrefStore
 * and closes with a slide animation. onCreate reads the "from" extra first because setupToolbar,
 * bindViews and onBackPressed branch on it. "setting_menu" blanks the title, hides the later
 * button and skips the automatic keyboard. "threat_main" sends back presses through
 * ConfirmAlertActivity via resultLauncher. Every text change and sex-button tap passes through
 * updateSaveButton, which recolours the buttons and enables save only when there is an
 * eight-character date and a selection. On save, isBirthYearBeforeCurrent decides between storing
 * the profile and showing warningDialog.
 */
package com.telsarix.spoofing.privacy

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.gcm.ConfirmAlertActivity

import java.text.SimpleDateFormat

import o.PrefStore

class ProfileInputActivity : AppCompatActivity() {

    /**
     * Both flags are recomputed on every updateSaveButton call and read only there.
     */
    private var isBirthDateComplete = false
    private var isSexSelected = false
    private lateinit var birthDateInput: EditText
    private lateinit var btnMale: Button
    private lateinit var btnFemale: Button
    private lateinit var btnProfileSave: Button
    private lateinit var underlineView: View
    /**
     * Filled by loadSavedProfile; an empty value means no profile has been stored yet.
     */
    private var birthDate = ""
    /**
     * 1 means male and 2 means female, matching what saveProfile writes.
     */
    private var sexInfo = 0
    private var entryFrom: String = ""
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    lateinit var warningDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_profile_input)
        // toString turns a missing extra into the text "null", which matches neither tag, so such
        // a caller gets the default title and default back behaviour.
        entryFrom = intent.getStringExtra("from").toString()

        // entryFrom must already be set here, and bindViews must run before loadSavedProfile,
        // which writes into the lateinit views and would throw if they were unbound.
        setupToolbar()
        bindViews()
        loadSavedProfile()

        // Registered inside onCreate, before the activity starts, as the Activity Result API
        // requires; onBackPressed launches it later.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onResultReceived(result) }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setElevation(0F)
            if (entryFrom == "setting_menu") {
                supportActionBar?.setTitle("")
            } else {
                supportActionBar?.setTitle(getString(R.string.CALNUM_TERMS_TTL01))
            }
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the reverse slide plays on every close, mirroring the enter
        // animation set in onCreate.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override fun onBackPressed() {
        // From threat_main, back does not close the screen directly: it asks ConfirmAlertActivity
        // with alert type 5, and only onResultReceived can close the screen.
        if (entryFrom == "threat_main") {
            val intent = Intent(this, ConfirmAlertActivity::class.java)
            intent.putExtra("KEY_ALERT_TYPE", 5)
            resultLauncher.launch(intent)
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow takes the same path as the system back key, including the
            // threat_main confirmation.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onResultReceived(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // Both RESULT_OK and the echoed type 5 are required. A missing extra reads as -1, and
            // a cancel leaves the screen open.
            if (result.data?.getIntExtra("KEY_ALERT_TYPE", -1)
                == 5) {
                // The caller gets RESULT_OK both as the result code and under the activity_result
                // extra.
                setResult(RESULT_OK, Intent().putExtra("activity_result", RESULT_OK))
                finish()
            }
        }
    }

    private fun loadSavedProfile() {
        val prefStore = PrefStore()
        birthDate = prefStore.getString(this, key = "KEY_USER_BIRTH_DAY_INFO", defValue = "")
        // The default of 1 only matters when a birth date was also stored, because the prefill
        // below depends on the date.
        sexInfo = prefStore.getInt(this, key = "KEY_USER_SEX_INFO", defValue = 1)

        // setText already fires the TextWatcher, but before a sex button is selected. The explicit
        // call below, with isLoaded true, is what leaves save disabled until the user edits
        // something.
        if (birthDate.isNotEmpty()) {
            birthDateInput.setText(birthDate)

            // Any stored value other than 1 selects female.
            if (sexInfo == 1) btnMale.isSelected = true else btnFemale.isSelected = true

            underlineView.setBackgroundColor(resources.getColor(R.color.permission_no_color))
            updateSaveButton(birthDate, true)
        }
    }

    private fun bindViews() {
        birthDateInput = findViewById(R.id.et_birth_date)
        btnMale = findViewById(R.id.btn_male)
        btnFemale = findViewById(R.id.btn_female)
        btnProfileSave = findViewById(R.id.btn_profile_save)
        underlineView = findViewById(R.id.et_underline)

        // Each keystroke picks the underline colour by whether the field is empty, then rechecks
        // save with isLoaded false, so editing a loaded profile can re-enable save.
        birthDateInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.isEmpty() == true) {
                    underlineView.setBackgroundColor(resources.getColor(R.color.D))
                } else {
                    underlineView.setBackgroundColor(resources.getColor(R.color.permission_no_color))
                }
                updateSaveButton(birthDateInput.text.toString(), false)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        if (entryFrom == "setting_menu") {
            val btnLaterSave = findViewById<View>(R.id.btn_later_save)
            btnLaterSave.visibility = View.GONE
        } else {
            // Posted on the input view with a 100 ms delay instead of being called directly, so
            // focus and the soft keyboard request run after this setup has finished.
            birthDateInput.postDelayed({
                showBirthDateKeyboard()
            }, 100)
        }
    }

    private fun showBirthDateKeyboard() {
        birthDateInput.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(birthDateInput, 0)
    }

    private fun updateSaveButton(birthDate: String, isLoaded: Boolean) {
        // Selected buttons get one text colour and unselected ones another, so this must run after
        // every change to isSelected.
        if (btnMale.isSelected) {
            btnMale.setTextColor(resources.getColor(R.color.spoofing_eula_text_color01))
        }  else {
            btnMale.setTextColor(resources.getColor(R.color.E8))
        }
        
        if (btnFemale.isSelected) {
            btnFemale.setTextColor(resources.getColor(R.color.spoofing_eula_text_color01))
        } else {
            btnFemale.setTextColor(resources.getColor(R.color.E8))
        }

        // Only the length is checked here; any eight characters pass, and the real date check
        // waits for isBirthYearBeforeCurrent at save time.
        isBirthDateComplete = birthDate.length == 8
        isSexSelected = btnMale.isSelected || btnFemale.isSelected

        // isLoaded true disables save whatever the inputs are; the next edit or tap passes false
        // and re-evaluates.
        if (isLoaded) btnProfileSave.setEnabled(false)
        else btnProfileSave.setEnabled(isBirthDateComplete && isSexSelected)
    }

    /**
     * Parses the text strictly as yyyyMMdd and returns true only when its year is below the
     * current year. A year equal to the current one, a month of 13 or a wrong length all give
     * false. Below API level N no check is made and true is returned.
     */
    private fun isBirthYearBeforeCurrent(date: String): Boolean{
        val sdf = SimpleDateFormat("yyyyMMdd")
        // Non-lenient, so out-of-range fields throw instead of rolling over, and the catch below
        // turns that into false.
        sdf.isLenient = false

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val currentYear = android.icu.util.Calendar.getInstance().get(android.icu.util.Calendar.YEAR)
            try {
                val calBirth = android.icu.util.Calendar.getInstance()
                calBirth.time = sdf.parse(date)   // 여기서 자리수/범위 체크됨

                // 현재년도보다 작으면 true, 크거나 같으면 false
                if(calBirth.get(android.icu.util.Calendar.YEAR) < currentYear) {
                    return true
                } else {
                    return false
                }
            } catch (_: Exception){ return false }
        } else {
            return true
        }
    }

    /**
     * Dispatches by view id. The sex buttons toggle, so tapping the already selected one clears
     * it, leaves no sex chosen and disables save.
     */
    fun onButtonClicked(view: View) {
        when (view.id) {
            R.id.btn_male -> {
                if (btnMale.isSelected) btnMale.isSelected = false
                else {
                    btnMale.isSelected = true
                    btnFemale.isSelected = false
                }

                updateSaveButton(birthDateInput.text.toString(), false)
            }
            R.id.btn_female -> {
                if (btnFemale.isSelected) btnFemale.isSelected = false
                else {
                    btnFemale.isSelected = true
                    btnMale.isSelected = false
                }

                updateSaveButton(birthDateInput.text.toString(), false)
            }
            R.id.btn_profile_save -> {
                // The year is validated only here, not when the button is enabled.
                if (isBirthYearBeforeCurrent(birthDateInput.text.toString())) {
                    // 값 저장
                    saveProfile()

                    Toast.makeText(
                        this,
                        R.string.SET_PRVT_TOAST01,
                        Toast.LENGTH_LONG
                    ).show()
                    finish()

                } else {
                    showWarningDialog()
                }
            }
            R.id.btn_later_save -> {
                // Skipping sets only the skip flag and writes no profile values.
                PrefStore().putBoolean(this, key = "KEY_PRIVACY_SETTING_SKIP", value = true)
                finish()
            }
        }
    }

    private fun saveProfile() {
        // Sex is stored as 1 when male is selected and 2 otherwise.
        PrefStore().putString(applicationContext, key = "KEY_USER_BIRTH_DAY_INFO", value = birthDateInput.text.toString())
        PrefStore().putInt(
            applicationContext,
            key = "KEY_USER_SEX_INFO",
            value = if (btnMale.isSelected) 1 else 2
        )
        // Saving also sets the same skip flag as the later button.
        PrefStore().putBoolean(this, key = "KEY_PRIVACY_SETTING_SKIP", value = true)
    }

    private fun showWarningDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Reuses the layout that CommonDialogActivity uses, inflated without a parent.
        val customLayout: View = inflater.inflate(R.layout.layout_warning_dialog_with_title, null)

        val textTitle = customLayout.findViewById<TextView>(R.id.text_title)
        val textContents = customLayout.findViewById<TextView>(R.id.text_contents)
        textTitle.text = getString(R.string.PRVT_ALERT_TTL01)
        textContents.text = getString(R.string.PRVT_ALERT_TXT01)

        // This button only dismisses the dialog, so the profile screen stays open for correction.
        val btnCheck = customLayout.findViewById<Button>(R.id.btn_left)
        btnCheck.setOnClickListener {
            dismissWarningDialog(it)
        }

        builder.setView(customLayout)

        val dialog = builder.create()
        // Kept in the field so dismissWarningDialog can reach it; each call replaces the previous
        // reference.
        warningDialog = dialog
        warningDialog.show()
    }

    private fun dismissWarningDialog(view: View?) {
        warningDialog.dismiss()
    }
}
