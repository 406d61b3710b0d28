package com.garvatia.aino.kmp.ui.screen.dashboard.document
