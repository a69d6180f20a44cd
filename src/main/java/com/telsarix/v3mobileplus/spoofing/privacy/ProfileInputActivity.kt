/*
 * Collects a birth date as eight characters in yyyyMMdd form plus a gender choice, and saves them
 * through PreferenceStore, or lets the user skip. onCreate binds the views, restores any saved
 * profile and registers the launcher that carries the back-confirmation answer from
 * ConfirmAlertActivity into onAlertResult. Every edit or gender tap goes through refreshFormState,
 * which recolours the gender buttons and enables Save only when the date has eight characters and
 * a gender is selected. Save must also pass isValidBirthDate before anything is written. The
 * "from" extra picks the variant: "setting_menu" blanks the title and hides the skip button, and
 * "threat_main" makes back and the toolbar arrow ask for confirmation first.
 */
package com.telsarix.v3mobileplus.spoofing.privacy

import android.content.Context
import android.content.Intent
import android.icu.util.Calendar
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
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.logging.PreferenceStore
import java.text.DateFormat
import java.text.SimpleDateFormat

class ProfileInputActivity : AppCompatActivity(){
    /**
     * Holds the raw "from" extra. A missing extra becomes the text "null" through the string
     * template, which matches neither "threat_main" nor "setting_menu".
     */
    private var fromScreen = ""
    /**
     * Both flags are recomputed on each refreshFormState call and are read only there, to decide
     * the Save button state.
     */
    private var genderSelected = false
    private var birthDateComplete = false
    /**
     * Gender 1 means male, and any other value restores as female. saveProfile writes only 1 or 2.
     */
    private var gender = 0
    private var birthDate = ""

    private lateinit var etBirthDate : EditText
    private lateinit var btnMale : Button
    private lateinit var btnFemale : Button
    private lateinit var btnProfileSave : Button
    private lateinit var etUnderLine : View
    /**
     * Reassigned by each showWarningDialog call. onWarningDismissClicked dismisses whichever
     * instance was assigned last.
     */
    lateinit var warningDialog: AlertDialog
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The open slide plays here; finish() plays the close slide.
        ActivityCompatHelper().overrideTransition(this@ProfileInputActivity, 0)
        setContentView(R.layout.activity_profile_input)
        fromScreen = "${intent.getStringExtra("from")}"
        setupToolbar()
        bindViews()
        loadSavedProfile()
        // Registered inside onCreate, before the activity starts, as the Activity Result API
        // requires. onBackPressed launches it only for "threat_main".
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAlertResult(this, result)
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow takes the same path as the back key, including the
                // threat_main confirmation. The super call still runs afterwards.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun onButtonClicked(view: View){
        when (view.id){
            R.id.btn_male -> {
                // Tapping the already selected button clears it and leaves no gender. Tapping the
                // other button moves the selection, so at most one button is selected.
                if (btnMale.isSelected){
                    btnMale.isSelected = false
                } else {
                    btnMale.isSelected = true
                    btnFemale.isSelected = false
                }
                refreshFormState("${etBirthDate.text}",false)
            }
            R.id.btn_female -> {
                if (btnFemale.isSelected){
                    btnFemale.isSelected = false
                }else {
                    btnFemale.isSelected = true
                    btnMale.isSelected = false
                }
                refreshFormState("${etBirthDate.text}",false)
            }
            R.id.btn_profile_save -> {
                // Save is clickable only after refreshFormState enabled it, so the date already
                // has eight characters and a gender is chosen. This call adds the calendar check.
                if (isValidBirthDate("${etBirthDate.text}")){
                    saveProfile()
                    Toast.makeText(this, R.string.SET_PRVT_TOAST01, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    // An invalid date keeps the screen open with the warning shown, and nothing is
                    // saved.
                    showWarningDialog()
                }
            }
            R.id.btn_later_save ->{
                // Sets the same skip flag that saveProfile sets, but leaves the birth date and
                // gender keys untouched.
                PreferenceStore().putBoolean(this@ProfileInputActivity, "KEY_PRIVACY_SETTING_SKIP", true)
                finish()
            }

        }
    }

    /**
     * Runs ActivityCompatHelper().overrideTransition(.., 1) on every finish path, including the skip, save and alert-confirmed paths.
     */
    override fun finish() {
        super.finish()
        ActivityCompatHelper().overrideTransition(this@ProfileInputActivity, 1)
    }
    override fun onBackPressed() {
        // Only the threat_main entry asks ConfirmAlertActivity with alert type 5. The answer
        // returns through resultLauncher to onAlertResult, which finishes only on a confirmed type
        // 5.
        if (fromScreen == "threat_main"){
            val intent = Intent(this, ConfirmAlertActivity::class.java).apply {
                putExtra("KEY_ALERT_TYPE", 5)
            }
            resultLauncher.launch(intent)
        } else {
            super.onBackPressed()
        }
    }

    private fun setupToolbar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            elevation = 0f
            if (fromScreen == "setting_menu"){
                title = ""
            } else {
                title = getString(R.string.CALNUM_TERMS_TTL01)
            }
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun bindViews(){
        etBirthDate = findViewById(R.id.et_birth_date)
        btnMale = findViewById(R.id.btn_male)
        btnFemale = findViewById(R.id.btn_female)
        btnProfileSave = findViewById(R.id.btn_profile_save)
        etUnderLine = findViewById(R.id.et_underline)

        etBirthDate.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The underline colour tracks whether the field is empty.
                if (s?.length == 0 || s?.length == 0){
                    etUnderLine.setBackgroundColor(resources.getColor(R.color.D))
                }
                else{
                    etUnderLine.setBackgroundColor(resources.getColor(R.color.permission_no_color))
                }
                // Reads the field rather than s and passes clicked=false, so any edit can
                // re-enable Save.
                refreshFormState("${etBirthDate.text}",false)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        if (fromScreen == "setting_menu"){
            findViewById<View>(R.id.btn_later_save).visibility = View.GONE
        }else {
            // The keyboard request runs 100 ms later from the view's message queue, after onCreate
            // has returned.
            etBirthDate.postDelayed({ showKeyboard()}, 100)
        }
    }

    private fun loadSavedProfile(){
        val preference = PreferenceStore()
        birthDate = preference.getString(this@ProfileInputActivity, "KEY_USER_BIRTH_DAY_INFO", "")
        // A missing gender defaults to 1, so a saved date with no saved gender restores as male.
        gender = preference.getInt(this@ProfileInputActivity, "KEY_USER_SEX_INFO", 1)
        // Nothing is restored when no date was saved, so a gender alone is never shown.
        if (birthDate.isNotEmpty()){
            // setText fires the TextWatcher, whose refresh runs before any gender button is
            // selected. The refresh below, with clicked=true, then leaves Save disabled until the
            // user edits the date or taps a gender button.
            etBirthDate.setText(birthDate)
            if (gender == 1){
                btnMale.isSelected = true
            }else {
                btnFemale.isSelected = true
            }
            etUnderLine.setBackgroundColor(resources.getColor(R.color.permission_no_color))
            refreshFormState(birthDate,true)
        }
    }

    fun saveProfile(){
        PreferenceStore().putString(applicationContext, "KEY_USER_BIRTH_DAY_INFO", "${etBirthDate.text}")
        // Writes 1 for male and 2 otherwise, matching how loadSavedProfile reads the value back.
        PreferenceStore().putInt(applicationContext, "KEY_USER_SEX_INFO", if (btnMale.isSelected) 1 else 2)
        PreferenceStore().putBoolean(this@ProfileInputActivity, "KEY_PRIVACY_SETTING_SKIP", true)
    }

    private fun refreshFormState(s: String, clicked : Boolean) {
        if (btnMale.isSelected){
            btnMale.setTextColor(resources.getColor(R.color.spoofing_eula_text_color01))
        }else {
            btnMale.setTextColor(resources.getColor(R.color.E8))
        }
        if (btnFemale.isSelected){
            btnFemale.setTextColor(resources.getColor(R.color.spoofing_eula_text_color01))
        }else {
            btnFemale.setTextColor(resources.getColor(R.color.E8))
        }
        // Only length is checked here: "19900115" counts as complete and "1990115" does not. Digit
        // and calendar checks wait for isValidBirthDate.
        birthDateComplete = s.length == 8
        genderSelected = btnMale.isSelected || btnFemale.isSelected
        // clicked=true, passed only by loadSavedProfile, forces Save off even for a complete form.
        if (clicked) {
            btnProfileSave.isEnabled = false
        } else {
            btnProfileSave.isEnabled = birthDateComplete && genderSelected
        }
    }

    private fun showKeyboard() {
        etBirthDate.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etBirthDate, 0)
    }

    /**
     * Returns false for text that strict yyyyMMdd parsing rejects, and for any year equal to or
     * after the current one. A date earlier in the current year is therefore rejected too.
     */
    fun isValidBirthDate(birthday : String): Boolean {
        val format : DateFormat = SimpleDateFormat("yyyyMMdd")
        // Non-lenient parsing refuses rollover. "19900230" would become 2 March when lenient, but
        // here it throws and yields false, as does month 13 in "19901332".
        format.isLenient = false
        var date : Boolean = true
        // 버전 확인 (Android 7.0 이상에서만 사용 가능)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Calendar로 변환하여 현재 연도와 비교
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            try {
                val inputCalendar = Calendar.getInstance()
                // parse throws for unparseable text, and the catch below turns that into false.
                inputCalendar.time = format.parse(birthday)
                if (inputCalendar.get(Calendar.YEAR) >= currentYear) {
                    date = false
                }
            } catch (e: Exception) {
                date = false // 예외 발생 시 false 반환
            }
            date
        } else {
            true
        }
    }

    private fun onAlertResult(activity: ProfileInputActivity, result: ActivityResult) {
        // Cancelled results and other alert types leave the screen open.
        if (result.resultCode == RESULT_OK) {
            val type = result.data?.getIntExtra("KEY_ALERT_TYPE", -1) ?: -1
            if (type == 5) {
                activity.apply {
                    // Reports RESULT_OK to the caller both as the result code and as the
                    // activity_result extra.
                    setResult(RESULT_OK, Intent().apply {
                        putExtra("activity_result", RESULT_OK)
                    })
                    finish()
                }
            }
        }
    }

    /**
     * Each call inflates and shows a fresh dialog with the privacy alert title and text. Its left
     * button only dismisses it.
     */
    fun showWarningDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.layout_warning_dialog_with_title, null)
        val textTitle = dialogView.findViewById<TextView>(R.id.text_title)
        textTitle.text = getString(R.string.PRVT_ALERT_TTL01)
        val textContents = dialogView.findViewById<TextView>(R.id.text_contents)
        textContents.text = getString(R.string.PRVT_ALERT_TXT01)
        val btnLeft : Button = dialogView.findViewById(R.id.btn_left)
        btnLeft.setOnClickListener(View.OnClickListener {
            onWarningDismissClicked(this, it)
        })
        builder.setView(dialogView)
        warningDialog = builder.create()
        warningDialog.show()
    }

    private fun onWarningDismissClicked(activity: ProfileInputActivity, view: View) {
        activity.warningDialog.dismiss()
    }
}
