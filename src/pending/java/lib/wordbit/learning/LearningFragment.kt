/*
 * Learning screen fragment whose presenter, navigator, action bar, container, item controller and
 * content subs are injected by a Dagger component built in onCreate. Every later lifecycle call
 * reads those injected fields, so the component must be built before onResume. On resume, the
 * navigator, action bar and presenter resume, then the item controller is bound to this view and
 * subscribed to the current item. The current item and the mode, STUDY by default, are shared
 * state read by the height calculation and the mode layout calls.
 */
package lib.wordbit.learning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.wordbit.ItemNavigation.ItemMove
import lib.wordbit.R
import lib.wordbit.data.CategoryItem2
import lib.wordbit.data.Item2
import unnamed.AppPrefs
import unnamed.LicenseManager
import unnamed.LicenseType

open class LearningFragment : Fragment(), LearningPresenter.LearningView {
    protected lateinit var mPresenter: LearningPresenter
    internal lateinit var mNavigator: Navigator

    internal lateinit var mActionBar: ActionBarView
    internal lateinit var mContainer: ContainerView

    internal lateinit var mLearnLevelButtons: LearnLevelButtons
    internal lateinit var mItemContoller: ItemController
    protected var mBaseView: View? = null

    internal var mMode: LearningMode = LearningMode.STUDY

    internal var mCurrentItem: CategoryItem2? = null

    // sub
    internal lateinit var mWordSub: WordSub
    internal lateinit var mWordImageSub: WordImageSub
    internal lateinit var mTalkSub: TalkSub
    internal lateinit var mPatternSub: PatternSub

    enum class LearningMode {
        STUDY, COVER
    }

    fun getCurrentItem(): CategoryItem2? {
        return mCurrentItem
    }

    internal fun setCurrentItem(item: CategoryItem2) {
        mCurrentItem = item
    }

    /**
     * Container height plus the height of the sub view for the current item's content type.
     */
    internal fun getMainContentHeight(): Int {
        val containerHeight = mContainer.getContentView().height

        val item = mCurrentItem
        // The image check comes before the plain WORD check, so a WORD item in a category with
        // images is measured by the image sub. Example: container 400 and image sub 120 give 520.
        // A null item or any other content type adds 0.
        val additionalHeight = if (item != null) {
            val contentType = item.item.contentType
            if (contentType == Item2.ContentType.WORD && item.category.hasImage()) {
                mWordImageSub.getContentHeight()
            } else if (contentType == Item2.ContentType.WORD) {
                mWordSub.getContentHeight()
            } else if (contentType == Item2.ContentType.TALK) {
                mTalkSub.getContentHeight()
            } else if (contentType == Item2.ContentType.PATTERN) {
                mPatternSub.getContentHeight()
            } else 0
        } else 0

        return containerHeight + additionalHeight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_learning, container, false)
        mBaseView = view
        return view
    }

    protected fun initialize() {
        setComponent()
    }

    open fun initView() {

    }

    override fun onPause() {
        super.onPause()
        // Only the action bar is paused here; the navigator, presenter and controller resumed in
        // onResume are not paused.
        mActionBar.pause()
    }

    override fun onResume() {
        super.onResume()

        mNavigator.resume()
        mActionBar.resume()

        mPresenter.resume()

        // current
        subscribeItem(ItemMove.CURRENT)
        mItemContoller.resume()
    }

    protected fun setComponent() {
        val builder = DaggerLearningComponent.builder()
        builder.learningModule(LearningModule(this))
        builder.build().inject(this)
    }

    // subscribe
    fun subscribeItem(move: ItemMove) {
        // The view is bound before every item subscription, so the controller always reports to
        // this fragment.
        mItemContoller.setView(this)
        mItemContoller.subscribeItem(move)
    }

    fun subscribeCategory(move: ItemMove) {
        mItemContoller.subscribeCategory(move)
    }

    internal fun subscribeLearnLevel(move: ItemMove) {
        mItemContoller.subscribeLearnLevel(move)
    }

    fun showSimpleActionBar(isShow: Boolean) {
        mActionBar.showSimpleActionBar(isShow)
    }

    internal open fun setModeState() {
        mContainer.applyModeState()
        mNavigator.applyModeState()
        // Container and navigator apply the mode state first, then the layout is updated with
        // false.
        mContainer.updateModeLayout(false)
    }

    fun isSupportRepeatMode(): Boolean {
        // Repeat mode is supported only when the preference allows it and the current license type
        // equals the Default type's value; either check failing gives false.
        return if (AppPrefs.isRepeatUnsupported() || LicenseManager.getCurrentType() != LicenseType.Default.value()) {
            // unsupported repeat mode
            false
        } else true
    }
}
