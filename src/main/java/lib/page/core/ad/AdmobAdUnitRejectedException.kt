package lib.page.core.ad

/**
 * AdMob 광고 단위 거절로 간주할 만한 네트워크 오류를 표현하는 예외.
 */
class AdmobAdUnitRejectedException(message: String) : RuntimeException(message)
