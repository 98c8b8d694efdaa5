package com.example.data
