/*
 * Builds a Compose screen that lists other apps as tappable cards, each opening that app's link.
 * InfoScreen draws a top bar whose back arrow finishes the hosting activity, then a padded white
 * area holding a heading and InfoList. InfoList builds a fixed list of InfoItem values and passes
 * each to InfoRow through a LazyColumn keyed by id. InfoRow shows the item's icon, title and
 * optional info text, and opens its link on tap. DefaultPreview wraps InfoScreen in the app theme
 * for the IDE preview.
 */
package ru.dorrovel.gasser.ui.information

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.dorrovel.gasser.R
import ru.dorrovel.gasser.ui.core.composable.theme.TalkerComposableTheme
import ru.dorrovel.gasser.utils.findActivity

@Composable
fun InfoScreen() {
    // Follows the system theme: white in dark mode, text_dark otherwise.
    val textColor =
        if (isSystemInDarkTheme()) colorResource(id = R.color.white) else colorResource(id = R.color.text_dark)
    // The background is white in both themes, so the heading below sets text_dark directly.
    val backgroundColor = colorResource(id = R.color.white)
    // The context is read during composition because the click lambda runs later, outside
    // composition, and can no longer read LocalContext.
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        TopAppBar(
            title = {
                Text(
                    text = stringResource(R.string.settings),
                    color = Color.White,
                    fontSize = 20.sp
                )
            },
            navigationIcon = {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "Close",
                    modifier = Modifier
                        .padding(16.dp)
                        .clickable {
                            // Going back here means finishing the activity found from the
                            // composition's context, not popping a navigation stack.
                            context.findActivity().finish()
                        }
                )
            },
            backgroundColor = colorResource(id = R.color.primary),
            contentColor = Color.White
        )

        // fillMaxSize lets the white background cover all the height below the bar, even when the
        // list is short.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.other_apps),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 22.sp,
                )
                Spacer(modifier = Modifier.height(8.dp))
                InfoList()
            }

        }
    }
}

@Composable
fun InfoList() {
    // The list is rebuilt on each recomposition because stringResource may only be called from a
    // composable. The first item passes null for info, so its row shows only the title.
    val infoItems = listOf(
        InfoItem(
            id = 0,
            iconId = R.drawable.phrasebook_icon,
            title = stringResource(R.string.phrasebook_app),
            info = null,
            link = phrasebook_play_store_uri
        ),
        InfoItem(
            id = 1,
            iconId = R.drawable.paso_icon,
            title = stringResource(R.string.paso_app),
            info = "Spanish for beginners. 100% free!",
            link = paso_play_store_uri
        ),
    )
    // Items are keyed by id, so ids must be unique: LazyColumn throws on duplicate keys. The 32dp
    // bottom padding keeps the last card clear of the screen edge.
    LazyColumn(
        modifier = Modifier.padding(bottom = 32.dp),
        content = {
            items(items = infoItems, key = { it.id }) { item ->
                InfoRow(infoItem = item)
            }
        }
    )
}

@Composable
fun InfoRow(infoItem: InfoItem) {
    val uriHandler = LocalUriHandler.current
    val shape = RoundedCornerShape(8.dp)
    val listBackground = colorResource(id = R.color.list_background_normal)
    val textColor = colorResource(id = R.color.black)
    // Modifier order matters here. clip comes before clickable, so the ripple stays inside the 8dp
    // rounded corners. The padding comes after clickable, so its 4dp gap above and below the card
    // still responds to taps.
    Card(
        modifier = Modifier
            .clip(shape)
            .clickable { uriHandler.openUri(infoItem.link) }
            .padding(top = 4.dp, bottom = 4.dp),
        shape = shape,
        backgroundColor = listBackground,
    ) {
        Row(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = infoItem.iconId),
                contentDescription = infoItem.title,
            )
            Column(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = infoItem.title,
                    color = textColor,
                    fontSize = 22.sp
                )
                // When info is null, no second Text is composed and the row holds only the title.
                infoItem.info?.let {
                    Text(
                        text = it,
                        color = textColor,
                        fontSize = 16.sp,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun DefaultPreview() {
    TalkerComposableTheme {
        InfoScreen()
    }
}
