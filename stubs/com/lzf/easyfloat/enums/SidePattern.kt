// Stand-in for EasyFloat's SidePattern: where a float goes after it is dragged.
package com.lzf.easyfloat.enums

enum class SidePattern { DEFAULT, RESULT_HORIZONTAL }
