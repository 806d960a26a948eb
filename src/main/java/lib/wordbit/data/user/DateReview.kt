package lib.wordbit.data.user

/** The kinds of review that a review notification offers: the "noti_type" of the review popup. */
object DateReview {
    fun todayType() = 1

    fun yesterdayType() = 2

    fun weekType() = 3

    fun monthType() = 4

    fun myListType() = 5

    fun intervalType() = 6
}
