package com.alvolor.btprov.helpers
