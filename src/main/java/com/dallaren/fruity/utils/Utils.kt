/*
 * Returns the first index of the value in the list, or -1 if absent.
 */
package com.dallaren.fruity.utils

class Utils {

    companion object{

        fun findIndexOfArray(list:List<Int>, value:Int): Int = list.indexOf(value)

    }



}
