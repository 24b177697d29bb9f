package app.chat.group

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.chat.ui.LocalizedText

@Composable
fun RowScope.TopBarContent(
    drawerState: MutableState<Boolean>,
    backTarget: MutableState<Boolean>,
    menuExpanded: MutableState<Boolean>,
    subtitleState: MutableState<Boolean>,
    launcher: ManagedActivityResultLauncher<String, *>,
    loading: MutableState<Boolean>,
    saved: MutableState<Boolean>,
    expired: MutableState<Boolean>,
    menuVisible: MutableState<Boolean>,
    editing: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    wide: MutableState<Boolean>,
    infoVisible: MutableState<Boolean>,
) {
    // One click sets drawerState to false and backTarget to true.
    IconButton(
        onClick = {
            drawerState.value = false
            backTarget.value = true
        },
    ) {
        Icon(Icons.Default.Menu, contentDescription = null)
    }
    // The Box makes the dropdown open next to the overflow button rather than at the row's start.
    Box {
        IconButton(onClick = { menuExpanded.value = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = null)
        }
        // Dismissing the menu by tapping outside it or pressing back clears the open flag, just as
        // picking an item does.
        DropdownMenu(
            expanded = menuExpanded.value,
            onDismissRequest = { menuExpanded.value = false },
        ) {
            // Edit resets loading and saved to false before setting subtitleState to true.
            DropdownMenuItem(
                text = { Text(LocalizedText.get("Edit", "Uredi")) },
                onClick = {
                    menuExpanded.value = false
                    loading.value = false
                    saved.value = false
                    subtitleState.value = true
                },
                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
            )
            DropdownMenuItem(
                text = { Text(LocalizedText.get("Import", "Uvozi")) },
                onClick = {
                    menuExpanded.value = false
                    launcher.launch("*/*")
                },
                leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
            )
            // Refresh only sets expired to true.
            DropdownMenuItem(
                text = { Text(LocalizedText.get("Refresh", "Osve\u017ei")) },
                onClick = {
                    menuExpanded.value = false
                    expired.value = true
                },
                leadingIcon = { Icon(Icons.Default.Refresh, contentDescription = null) },
            )
            // Share sets editing to false and menuVisible to true.
            DropdownMenuItem(
                text = { Text(LocalizedText.get("Share", "Deli")) },
                onClick = {
                    menuExpanded.value = false
                    editing.value = false
                    menuVisible.value = true
                },
                leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
            )
            // Settings sets wide to false and hasError to true.
            DropdownMenuItem(
                text = { Text(LocalizedText.get("Settings", "Nastavitve")) },
                onClick = {
                    menuExpanded.value = false
                    wide.value = false
                    hasError.value = true
                },
                leadingIcon = { Icon(Icons.Default.Settings, contentDescription = null) },
            )
            // Info only sets infoVisible to true.
            DropdownMenuItem(
                text = { Text(LocalizedText.get("Info", "Informacije")) },
                onClick = {
                    menuExpanded.value = false
                    infoVisible.value = true
                },
                leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) },
            )
        }
    }
}
