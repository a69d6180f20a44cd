/*
 * Shows threat-app categories as a list, with one row per entry in the resource arrays, a count on
 * each row, and a tap that opens a detail screen for that category. categories holds the rows in
 * resource order and receives every count; refreshAdapter copies it into categoryList, the list
 * the adapter was built on, and then redraws. Counts come from ThreatAppManager through
 * refreshCounts (on view creation and when the detail screen returns code 111) or from a map
 * passed to onAppListLoaded, and both paths also store a total in preferences. onCreateView must
 * run first, because it sets the late-init views and the result launcher that the other methods
 * read; showRemote and hideRemote switch a remote-control banner inside root.
 */
package com.telsarix.spoofing.threatapp

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.spoofing.remotedetection.RemoteDetectionActivity
import com.telsarix.spoofing.threatapp.THREAT.TYPE_ITEM_MALWARE
import com.telsarix.v3mobileplus.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.annotation.SuppressLint
import o.DispatcherProvider
import o.ExceptionItem
import o.OnItemClickListener
import o.PrefStore
import o.SpoofingDatabase
import o.ThreatCategory
import o.ThreatCategoryAdapter
import o.TooltipHelper

class ThreatAppFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ThreatCategoryAdapter

    /**
     * Backing list handed to the adapter; loadCategories creates it empty and refreshAdapter
     * refills it from categories, so it is null until loadCategories has run.
     */
    private var categoryList: ArrayList<ThreatCategory>? = null
    /**
     * Rows in resource order; counts are written here by each THREAT type's index, and list click
     * positions index into it as well.
     */
    private val categories = arrayListOf<ThreatCategory>()
    /**
     * Stores the sum of list sizes in getAllApps minus the sum in getAppMap(false); lists of 3 and
     * 2 against one list of 1 store 4. Needs an attached context because it calls requireContext.
     */
    fun saveThreatCount() {
        var totalCnt = 0
        var butitemCnt = 0
        val itemmap = ThreatAppManager.getAllApps()
        itemmap.forEach { (k, v) ->
            totalCnt += v.size
        }
        val buitmap = ThreatAppManager.getAppMap(false)
        buitmap.forEach { (k, v) ->
            butitemCnt += v.size
        }
        PrefStore().setInt(requireContext(), key = "threat_app_cnt", value = totalCnt - butitemCnt)
    }

    /**
     * 목록 갱신
     */
    fun refreshAdapter(categories: ArrayList<ThreatCategory>) {
        // The adapter's own list is cleared and refilled rather than replaced, so the adapter
        // keeps the instance it was built with; categoryList must already be set by loadCategories
        // or the !! below throws.
        categoryList?.clear()
        categoryList?.addAll(categories)

        adapter.updateItems(categoryList!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * 상세 화면에서 결과 복귀 시 호출 (카운트 갱신)
     */
    private fun handleResult(result: ActivityResult) {
        // 상세 화면이 돌려주는 갱신 결과 코드
        if (result.resultCode == 111) {
            // Only result code 111 triggers a recount; any other code, a cancel included, leaves
            // the counts unchanged.
            refreshCounts()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = SpoofingDatabase()
    }


    /**
     * 각 카테고리 카운트 재계산
     */
    fun refreshCounts() {
        // Every type's index must be a valid position in categories as built by loadCategories; a
        // missing row throws IndexOutOfBoundsException.
        THREAT.values().forEach { type ->
            categories[type.index].count = ThreatAppManager.getAppsByCategory(type.key).size
        }

        // The malware count overrides the category lookup only when it is positive; zero keeps the
        // value from getAppsByCategory.
        val malwareCount = ThreatAppManager.getMalwareCount()
        if (malwareCount > 0 && categories[TYPE_ITEM_MALWARE.index] != null) {
            categories[TYPE_ITEM_MALWARE.index].count = ThreatAppManager.getMalwareCount()
        }

        // Runs after all counts are set, so the stored total and the redrawn list change together.
        saveThreatCount()
        refreshAdapter(categories)
    }


    /**
     * 원격제어 UI 제거
     */
    fun hideRemote() {
        // root is set in onCreateView, so a call made before the view exists throws when the
        // coroutine runs.
        CoroutineScope(DispatcherProvider.main()).launch {
            root.findViewById<View>(R.id.remote).visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,

        ): View {
        val view = inflater.inflate(R.layout.fragment_threat_app, container, false)

        // RecyclerView 초기화
        recyclerView = view.findViewById(R.id.threat_app_list)

        // root holds the remote banner, and innerroot is the container the first-run tooltip is
        // shown in.
        root = view.findViewById<ConstraintLayout>(R.id.root)
        innerroot = view.findViewById<FrameLayout>(R.id.innerroot)

        // 카테고리 데이터 로드
        loadCategories()

        // 리스트 설정
        recyclerView.apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(this@ThreatAppFragment.context)

            // 어댑터 및 클릭 리스너 연결
            this@ThreatAppFragment.adapter = ThreatCategoryAdapter(requireContext(), categoryList!!).apply {
                setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemSelected(view: View, position: Int) {
                        val intent = Intent(requireContext(), ThreatAppDetailActivity::class.java)
                        // position indexes categories directly, which matches the adapter rows
                        // because categoryList is an in-order copy of categories.
                        intent.putExtra("category", categories[position].key)
                        intent.putExtra("title", categories[position].title)
                        // resultLauncher is assigned further down; the listener reads it only on a
                        // tap, after onCreateView has finished.
                        resultLauncher.launch(intent) // 상세로 이동 (결과 대기)
                    }
                })
            }
            this.adapter = this@ThreatAppFragment.adapter
            refreshCounts()
        }

        // 상세 화면 실행 런처 등록
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Each returned result goes to handleResult, where only code 111 causes a recount.
                handleResult(it)
            }

        return view
    }

    private lateinit var root: ConstraintLayout  // 레이아웃 루트 (REMOTE UI 표시용)
    /**
     * 리소스(XML) 기반 카테고리 데이터 로드
     */
    @SuppressLint("Recycle")
    fun loadCategories() {
        // Both lists are reset, so calling this again does not duplicate rows.
        categoryList = ArrayList()
        categories.clear()

        // 문자열, 이미지 배열 참조
        val textList = resources.getStringArray(R.array.threat_category_str)
        val imageList = resources.obtainTypedArray(R.array.threat_category_img)
        // The string array sets the row count; it must not exceed the number of THREAT values or
        // THREAT.values()[i] throws, and image i and key i belong to string i.
        val count = textList.size

        // 리스트 조립 (이미지 ID + 제목 + 내부 키)
        for (i in 0 until count) {
            // -1 when the image array has no resource at i.
            val id = imageList.getResourceId(i, -1)
            val text = textList[i]
            val key = THREAT.values()[i].key
            categories.add(ThreatCategory(id, text, key))

        }
    }

    private var session: SpoofingDatabase? = null

    /**
     * 카테고리별 앱 맵을 받아 각 카테고리 카운트 업데이트 → UI 반영
     */
    public fun onAppListLoaded(threatApps: HashMap<String, ArrayList<ExceptionItem>>?) {
        for (type in THREAT.values()) {

            // Malware ignores the passed map and takes its count from ThreatAppManager.
            if (type == TYPE_ITEM_MALWARE) {
                categories[type.index].count = ThreatAppManager.getMalwareCount()
            } else {
                // A null map or missing category counts as 0 before the excluded apps are
                // subtracted; 5 listed with 2 excluded shows 3.
                val rawCount = threatApps?.get(type.key)?.size ?: 0
                val excluded = ThreatAppManager.getExcludedByCategory(type.key)
                categories[type.index].count = rawCount - excluded.size
            }


        }
        // Skipped while the fragment is detached, because saveThreatCount calls requireContext.
        if (context != null) {
            saveThreatCount()
        }
        refreshAdapter(categories)
        if (context != null) {
            val isFirstTip = PrefStore().getBoolean(
                requireContext(),
                key = "KEY_THREATAPP_IS_FIRST_TOOLTIP",
                defValue = true
            )
            // The flag defaults to true, so the tooltip is attempted on each load until
            // showTooltip clears it.
            if (isFirstTip) {
                showTooltip()

            }
        }
    }


    fun showTooltip() {
        CoroutineScope(DispatcherProvider.main()).launch {
            // The short delay gives the list time to lay out its first row; if that row still has
            // no view, the coroutine returns before the flag is cleared, so the tip is attempted
            // again on the next load.
            delay(100)
            // 첫 번째 항목의 뷰 가져오기
            val lm = recyclerView.layoutManager as LinearLayoutManager
            val view = lm.findViewByPosition(0) ?: return@launch

            val context = context ?: return@launch
            val text = getString(R.string.THRTAPP_LIST_TIP01)
            // 첫 번째 아이템의 '화살표' 버튼 (툴팁 꼬리가 가리킬 타겟)
            val targetView = view.findViewById<View>(R.id.arrow)

            // The tooltip is placed in innerroot and points at the first row's arrow button.
            TooltipHelper.show(context, text, innerroot, targetView, null)

            PrefStore().setBoolean(
                requireContext(),
                key = "KEY_THREATAPP_IS_FIRST_TOOLTIP",
                value = false
            )

        }
    }

    fun dpToPx(dp: Int): Int {
        // Uses the system display density and adds 0.5 so truncation rounds; at density 2.75, 22
        // dp gives 60.5 + 0.5 = 61 px.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 원격제어 대상 UI 표시
     */
    public fun showRemote(pkgs: String) {
        CoroutineScope(DispatcherProvider.main()).launch {
            // Any exception while changing the views is caught, so the steps after the failing one
            // are skipped and the banner can be left partly updated.
            try {
                // 왼쪽 위험 아이콘 변경
                val apicon = root.findViewById<ImageView>(R.id.app_icon)
                apicon.background = apicon.resources.getDrawable(
                    R.drawable.icon_alert_fill_stroke_22,
                    null
                )
                // 아이콘 크기 및 위치 조정
                val params = ConstraintLayout.LayoutParams(dpToPx(22), dpToPx(22))
                // The 22 by 22 dp icon is pinned to the parent's top, bottom and left with a 16 dp
                // left margin, and its right edge is tied to app_name.
                params.leftMargin = dpToPx(16)
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                params.rightToLeft = root.findViewById<TextView>(R.id.app_name).id
                apicon.layoutParams = params

                // 텍스트 변경 (위험 앱 있음 강조)
                val appName = root.findViewById<TextView>(R.id.app_name)
                appName.text = getString(R.string.THRTAPP_REMT_TXT02)

                // 원격 분석 버튼 이벤트 연결
                val intent = Intent(activity, RemoteDetectionActivity::class.java)
                // pkgs is passed through unchanged for RemoteDetectionActivity to read.
                intent.putExtra("pkgs", pkgs)

                // 외부 루트에서 원격 버튼 영역 탐색
                val remote = root.findViewById<View>(R.id.remote)
                // The banner is made visible only here; hideRemote sets it back to GONE.
                remote.visibility = View.VISIBLE
                remote.setOnClickListener {
                    startActivity(intent)
                }
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Container the tooltip is shown in; set in onCreateView.
     */
    private lateinit var innerroot: FrameLayout
    /**
     * Registered in onCreateView and used by list taps to open the detail screen and receive its
     * result.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
}
