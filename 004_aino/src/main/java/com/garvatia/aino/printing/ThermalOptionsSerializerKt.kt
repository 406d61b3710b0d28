package com.garvatia.aino.printing
