// Stand-in for EasyFloat's ShowPattern: a system float shown in and out of the app.
package com.lzf.easyfloat.enums

enum class ShowPattern { ALL_TIME }
