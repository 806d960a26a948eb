/*
 * Turns CrossWordViewModel events into dialogs on AlphaCrossActivity. Acting as the FlowCollector
 * for the event flow, emit routes each event to a branch that shows a result, continue, tutorial,
 * pause or new-season dialog. Each branch first looks up its fragment tag, so a repeated event
 * does not stack a second copy. Most branches pause the ad controller, and the pause, tutorial and
 * new-season branches also pause the countdown timer. Pause-dialog buttons come back through
 * handlePauseEvent, which resumes, finishes, recreates or opens the leaderboard.
 */
package lib.wordbit.games

import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import lib.page.core.util.EventLogger
import lib.wordbit.R
import lib.wordbit.games.CrossWordViewModel.Event
import lib.wordbit.games.CrossWordViewModel.TutorialType
import org.greenrobot.eventbus.EventBus

internal class AlphaCrossEventCollector(
    private val activity: AlphaCrossActivity,
    private val manager: FragmentManager,
) : FlowCollector<Event> {

    override suspend fun emit(value: Event) {
        handleViewModelEvent(value)
    }


    private suspend fun handleViewModelEvent(event: Event) {
        when (event) {
            is Event.ShowResultDialog -> {
                // The quiz map is copied into the result view model on every ShowResultDialog,
                // even when a result dialog already exists, so that view model holds the
                // activity's current answers.
                activity.gameResultViewModel.quizMap.clear()
                activity.gameResultViewModel.quizMap.putAll(activity.quizMap)

                if (manager.findFragmentByTag(activity.resultDialogFragmentTag) == null) {
                    // saveResultDataFlow runs on Dispatchers.Default via flowOn. The result view
                    // model receives the flow before the dialog is created.
                    val flow = saveResultDataFlow(event, activity).flowOn(Dispatchers.Default)
                    activity.gameResultViewModel.loadResultData(flow)
                    // runCatching swallows any exception thrown while creating or showing the
                    // dialog. A failed show then leaves the game without a result dialog instead
                    // of crashing.
                    runCatching {
                        val crosswordGameResultDialogFragment =
                            CrosswordGameResultDialogFragment()
                        crosswordGameResultDialogFragment.show(
                            activity.supportFragmentManager,
                            activity.resultDialogFragmentTag
                        )
                    }
                }
                Unit
            }

            is Event.ShowContinueDialog -> {
                if (manager.findFragmentByTag(activity.continueDialogFragmentTag) == null) {
                    runCatching {
                        activity.adController?.pauseAd()
                        val dialogFragment = CrosswordGameContinueDialogFragment()
                        dialogFragment.show(
                            manager,
                            activity.continueDialogFragmentTag
                        )
                    }
                }
                Unit
            }

            is Event.ShowTutorialDialog -> {
                // Only the TimeAttack tutorial is handled. Other tutorial types fall through and
                // show nothing.
                if (event.tutorialType == TutorialType.TimeAttack) {
                    // The ad is paused even if the tutorial is already showing. The timer is
                    // paused only when a new dialog is created.
                    activity.adController?.pauseAd()
                    if (manager.findFragmentByTag(activity.tutorialDialogFragmentTag) == null) {
                        activity.countDownTimerCustom.pause()
                        runCatching {
                            val tutorialDialogFragment = TutorialDialogFragment()
                            tutorialDialogFragment.show(
                                manager,
                                activity.tutorialDialogFragmentTag
                            )
                        }
                    }
                }
                Unit
            }

            is Event.ShowPauseDialog -> {
                if (manager.findFragmentByTag(activity.pauseDialogFragmentTag) == null) {
                    activity.countDownTimerCustom.pause()
                    runCatching {
                        activity.adController?.pauseAd()
                        val pauseDialogFragment = CrosswordGamePauseDialogFragment()
                        // Button events from the pause dialog are routed to handlePauseEvent with
                        // the same activity and manager, which does the dismissing and resuming.
                        pauseDialogFragment.setOnButtonClickedListener {
                            handlePauseEvent(
                                pauseDialogFragment,
                                activity, manager, it
                            )
                        }
                        pauseDialogFragment.show(
                            manager,
                            activity.pauseDialogFragmentTag
                        )
                    }
                }
                Unit
            }

            is Event.ShowNewSeasonDialog -> {
                // As in the tutorial branch, the ad pauses on every event, but the timer pauses
                // only when no new-season dialog is present yet.
                activity.adController?.pauseAd()
                if (manager.findFragmentByTag(activity.timeAttackNewSeasonDialogFragment) == null) {
                    activity.countDownTimerCustom.pause()
                    runCatching {
                        val crosswordGameNewSeasonDialogFragment =
                            TimeAttackNewSeasonDialogFragment()
                        crosswordGameNewSeasonDialogFragment.show(
                            activity.supportFragmentManager,
                            activity.timeAttackNewSeasonDialogFragment
                        )
                    }
                }
                Unit
            }
        }
    }

    companion object {
        /**
         * Each pause-dialog outcome decides whether the ad and timer resume. Close and GoToHome
         * resume before dismissing. ReplayTutorial keeps them paused. Restart resumes only inside
         * the native-ad callback. ShowLeaderBoard leaves the pause dialog open and everything
         * paused.
         */
        private fun handlePauseEvent(
            pauseDialogFragment: CrosswordGamePauseDialogFragment,
            activity: AlphaCrossActivity,
            manager: FragmentManager,
            it: CrosswordGamePauseViewModel.Event
        ) {
            // Restores the ad controller and countdown timer that were paused when the dialog
            // opened.
            fun resume() {
                activity.adController?.resumeAd(activity)
                activity.countDownTimerCustom.resume()
            }

            when (it) {
                is CrosswordGamePauseViewModel.Event.Close -> {
                    resume()
                    pauseDialogFragment.dismiss()
                }

                is CrosswordGamePauseViewModel.Event.GoToHome -> {
                    resume()
                    pauseDialogFragment.dismiss()
                    activity.finish()
                }

                is CrosswordGamePauseViewModel.Event.ReplayTutorial -> {
                    // The timer stays paused, and the ad is paused again before asking the view
                    // model for the TimeAttack tutorial.
                    pauseDialogFragment.dismiss()
                    activity.adController?.pauseAd()
                    activity._viewModel.showTutorialDialog(
                        TutorialType.TimeAttack
                    )
                }

                is CrosswordGamePauseViewModel.Event.Restart -> {
                    // Music is paused for the native ad and started again at the end of
                    // resumeAfterCheck, in both the online and offline paths.
                    runCatching {
                        activity.mediaPlayer?.pause()
                    }
                    // Runs only from the native ad's callback. It captures the Restart event to
                    // read isTimeAttackChanged.
                    fun resumeAfterCheck() {
                        if (GameUtils.isNetworkAvailable()) {
                            if (it.isTimeAttackChanged) {
                                Toast.makeText(
                                    activity,
                                    R.string.game_time_attack_pause_restart_to_reset,
                                    Toast.LENGTH_LONG
                                ).show()
                                EventLogger.sendEventLog("word_search_change_setting")
                            }
                            // The tag check skips resume and dismiss when the pause dialog is no
                            // longer attached. recreate then rebuilds the activity.
                            if (manager.findFragmentByTag(activity.pauseDialogFragmentTag) != null) {
                                resume()
                                pauseDialogFragment.dismiss()
                            }
                            activity.recreate()
                        } else {
                            // Without network, the activity finishes instead of being recreated,
                            // after the same conditional dismiss step.
                            if (manager.findFragmentByTag(activity.pauseDialogFragmentTag) != null) {
                                resume()
                                pauseDialogFragment.dismiss()
                            }
                            activity.finish()
                            EventBus.getDefault().l(NoInternetEvent())
                        }
                        runCatching {
                            activity.mediaPlayer?.start()
                        }
                    }

                    activity.showNativeAd(
                        "game_choose_move",
                        fadeOut = true,
                        callback = {
                            resumeAfterCheck()
                        })
                }

                is CrosswordGamePauseViewModel.Event.ShowLeaderBoard -> {
                    // Launched from the fragment. The pause dialog is not dismissed, and the ad
                    // and timer stay paused.
                    pauseDialogFragment.startActivity(
                        Intent(
                            activity,
                            LeaderBoardActivity::class.java
                        )
                    )
                }
            }
        }
    }
}
