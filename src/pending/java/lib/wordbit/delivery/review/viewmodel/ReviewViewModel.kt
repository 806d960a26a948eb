/*
 * Holds the review screen's state in two StateFlows: a nullable MainState for list content and a
 * UserState for user options. One-off UI commands go out through a buffered SharedFlow of Event
 * values. Callers replace whole state objects through setState and setUserState. They emit events
 * through sendEvent, or through trySendEvent, which first cancels the previously launched job.
 * lastItemId and lastItemPosition are plain mutable fields, and hasLast reads lastItemPosition.
 */
package lib.wordbit.delivery.review.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lib.page.core.util.CLog

class ReviewViewModel(
  private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseViewModel() {

  sealed class Event {
    data class UpdateList(
      val replace: Boolean, val reverse: Boolean, val scrollDown: Boolean, val isOnlyRefresh: Boolean
    ) :
      Event()

    data class ShowDetail(val item: WordRecord) : Event()
    data class ErrorMessageEvent(val message: String) : Event()
    data class UpdateMessage(val success: Boolean, val message: String, val isError: Boolean) : Event()
    data class DeletedItem(val lastWord: String, val words: List<String>): Event()
    object UpdateUserData : Event()
  }

  data class UserState(
    val replace: Boolean = true,
    val puzzleSetDescription: String = "",
    val r_type: String = "",
    val showWordWindow: Boolean? = null,
    val listNeedless: Boolean = false,
    val reverse: Boolean = false,
    val batchMode: Boolean = false,
    val isShowExitDialog: Boolean = false,
    val userData: UserData = UserData()
  )

  data class MainState(
    val message: String = "",
    val getType: String = "",
    val setType: String = "",
    val phonic: Boolean? = null,
    val level: Int = 1,
    val remain: Int = 0,
    val animate: Boolean? = null,
    val wordRecords: MutableList<WordRecord> = arrayListOf(),
    val totalMap: Map<String, Int>? = null,
    val isRefreshEnable: Boolean = false,
    val isShowEditButton: Boolean = true,
    val isShowGameButton: Boolean = true,
    val isShowSetting: Boolean = true,
    val needOpen: Boolean = false,
    val isHideStickerDetail: Boolean = false,
    val isHideStickerList: Boolean = false,
    val isHideButtonDetail: Boolean = false,
    val isHideButtonList: Boolean = false,
    val batch: Boolean = false,
    val internalIndex: Int = 0
  )

  private val _mainState = MutableStateFlow<MainState?>(MainState())
  val mainState: StateFlow<MainState?> = _mainState

  /**
   * There is no replay and there are 10 extra slots. Emit never suspends, and a burst of more than
   * 10 unread events drops the oldest. Events emitted while nothing collects are lost.
   */
  private val _flowEvent = MutableSharedFlow<Event>(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  val flowEvent: Flow<Event> = _flowEvent

  private val mutableStateFlow: MutableStateFlow<UserState> = MutableStateFlow(UserState())
  val stateFlow: StateFlow<UserState> = mutableStateFlow

  /**
   * Logs the old and new state before replacing it. Any exception here is printed, and the
   * previous state stays in place.
   */
  fun setUserState(userState: UserState) {
    try {
      CLog.i("[uit] setUserState : " + stateFlow.value + " - " + userState)
      mutableStateFlow.value = userState
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  var lastItemId: Long = 0
  var lastItemPosition: Int = 0

  /**
   * Writing null first makes the value differ from the current one, because StateFlow ignores an
   * assignment equal to its current value. Collectors may therefore receive null between two
   * states and must handle it.
   */
  fun setState(mainState: MainState?) {
    _mainState.value = null
    _mainState.value = mainState
  }

  fun getState(): MainState? {
    return _mainState.value;
  }


  /**
   * Returns false when the current list is known to be empty. With no state or no list, it falls
   * through to the position check, so a position of 0 or below gives false. For example, a
   * 5-record list with lastItemPosition 3 gives true.
   */
  fun hasLast() : Boolean {
    if (getState()?.wordRecords?.isEmpty() == true) {
      return false
    }

    return lastItemPosition > 0
  }

  var lastJob: Job? = null

  /**
   * Cancels the job from the previous call, then launches a new one on the injected dispatcher
   * that hands the event to sendEvent.
   */
  fun trySendEvent(event: Event) {
    lastJob?.cancel()

    lastJob = viewModelScope.launch(dispatcher) {
      sendEvent(event)
    }
  }

  fun sendEvent(event: Event) {
    viewModelScope.launch {
      runCatching {
        CLog.i("[uit] sendEvnet : $event")
        _flowEvent.emit(event)
      }.onFailure {
        // A failed emit is reported to the UI as an error message event
        _flowEvent.emit(Event.ErrorMessageEvent(it.message ?: "Error"))
      }
    }
  }


}
