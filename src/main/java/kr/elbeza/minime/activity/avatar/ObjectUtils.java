package kr.elbeza.minime.activity.avatar;

/**
 * Checks on the parameters the native layer sends with its events.
 */
class ObjectUtils {

	/** True for no array or an array without elements. */
	static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
