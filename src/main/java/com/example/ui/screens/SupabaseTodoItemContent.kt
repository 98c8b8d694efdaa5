package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.TodoItem
import com.example.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.SupabaseTodoItemContent(
    i: Int,
    items: List<TodoItem>,
    appColors: AppColors,
    coroutineScope: CoroutineScope,
    context: Context,
    isLoading: MutableState<Boolean>,
    itemsState: MutableState<List<TodoItem>>
) {
    // i must be a valid index into items; an out-of-range value throws IndexOutOfBoundsException
    // during composition.
    val item = items[i]
    // Kept across recompositions and rebuilt only when the item, scope or context changes, so the
    // button does not get a new handler object on every redraw.
    val onDeleteClick = remember(item, coroutineScope, context) {
        DeleteClickHandler(
            item = item,
            scope = coroutineScope,
            context = context,
            isLoading = isLoading,
            items = itemsState
        )
    }

    // SpaceBetween pushes the text group to the start and the delete button to the end of the
    // card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(appColors.cardBgSecondary, RoundedCornerShape(12.dp))
            .border(1.dp, appColors.border, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Weight 1 lets this group take all the width left after the button, so a long name cannot
        // push the button off the card.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Box(Modifier.size(10.dp).background(appColors.primary, CircleShape))
            Spacer(Modifier.width(12.dp))
            Text(text = item.name, color = appColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
        IconButton(onClick = onDeleteClick, modifier = Modifier.size(24.dp)) {
            TodoDeleteIcon(appColors)
        }
    }
}
