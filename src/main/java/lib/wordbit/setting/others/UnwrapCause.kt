/*
 * Step function for generateSequence that yields each throwable's cause and stops at null.
 */
package lib.wordbit.setting.others

internal object UnwrapCause : (Throwable) -> Throwable? {
    override fun invoke(throwable: Throwable): Throwable? = throwable.cause
}
