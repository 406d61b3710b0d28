package com.garvatia.aino.kmp.ui.screen.business
