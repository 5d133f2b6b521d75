/*
 * Android screen from which a logged-in operator sends assistance requests to the backend and
 * reaches other screens through a side drawer. onCreate wires everything in a fixed order:
 * toolbar, view lookup, progress dialog and header name, font, drawer menu adapter, drawer item
 * clicks, then button listeners. Three buttons fill the shared message field with a preset title
 * and body and send it at once. The fourth opens a dialog whose fields are checked before the same
 * submitMessage call. submitMessage shows the shared progress dialog and posts the message
 * asynchronously, with the stored access token and the device id.
 */
package cl.galvitec.parkingapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.adapters.MainMenuListAdapter;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.MainMenu;
import cl.galvitec.parkingapp.models.Message;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.HideKeyboardUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Navigation, font, error-dialog and logout helpers such as goToHome, getRobotoBold,
 * createEmptyDialog and authorizedOrLogout are inherited from MainActivity or its ancestors.
 */
public class AssistanceActivity extends MainActivity {
  ProgressDialog assistanceProgressDialog;

  DrawerLayout mainMenuDrawerLayout;
  ListView mainMenuListView;
  RelativeLayout mainMenuHeaderProfileRelativeLayout;
  RelativeLayout mainMenuFooterRelativeLayout;
  TextView mainMenuHeaderUserNameTextView;
  MainMenuListAdapter mainMenuListAdapter;

  Button assistancePaperMessageButton;
  Button assistancePrintButton;
  Button assistanceDevicesButton;
  Button assistanceManualMessageButton;

  /**
   * One dialog instance is reused for every manual message; submitMessage dismisses it after any
   * successful send.
   */
  Dialog dialogMessage;
  /**
   * Shared by all send paths: each click handler replaces it with a fresh Message, and
   * submitMessage reads whatever it holds at call time.
   */
  Message message = new Message();

  Button manualMessageSendButton;
  TextView manualMessageSubjectEditText;
  TextView manualMessageEditText;

  /**
   * Order matters: setupContentView must find the header text view before setupInitialState fills
   * it, and setupMenuListAdapter must find the list before setupDrawerLayout attaches its click
   * listener.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_assistance);

    setupToolbar();
    setupContentView();
    setupInitialState();
    setupFontFamily();
    setupMenuListAdapter();
    setupDrawerLayout();
    setupOnClickListener();
  }

  /**
   * The home icon, shown as a menu glyph, opens the drawer from the start edge instead of
   * navigating up.
   */
  @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        mainMenuDrawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    return super.onOptionsItemSelected(menuItem);
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (toolbar != null) toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle("Asistencia");
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu_white);
    }
  }

  private void setupContentView() {
    mainMenuHeaderProfileRelativeLayout =
        findViewById(R.id.mainMenuHeaderProfileRelativeLayout);
    mainMenuHeaderUserNameTextView = findViewById(R.id.mainMenuHeaderUserNameTextView);
    mainMenuFooterRelativeLayout = findViewById(R.id.mainMenuFooterRelativeLayout);

    dialogMessage = new Dialog(this);
    assistancePaperMessageButton = findViewById(R.id.assistancePaperMessageButton);
    assistancePrintButton = findViewById(R.id.assistancePrintButton);
    assistanceDevicesButton = findViewById(R.id.assistanceDevicesButton);
    assistanceManualMessageButton = findViewById(R.id.assistanceManualMessageButton);
  }

  protected void setupInitialState() {
    // Created once and reused; submitMessage overwrites its text before each show.
    assistanceProgressDialog = LoadingDialog.create(this, "Enviando...");

    View rootView = findViewById(android.R.id.content);
    HideKeyboardUtility.setupUI(rootView, this);

    // Reads the local User record whose id is stored in preferences; first and last names are
    // joined with one space, so "A" and "B" show as "A B".
    User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));
    mainMenuHeaderUserNameTextView.setText(user.getFirstName().concat(" ").concat(user.getLastName()));
  }

  private void setupFontFamily() {
    mainMenuHeaderUserNameTextView.setTypeface(getRobotoBold(getAssets()));
  }

  private void setupMenuListAdapter() {
    mainMenuListView = findViewById(R.id.mainMenuListView);

    // Menu entries depend on the stored Configuration; the position numbers handled in
    // setupMenuListView assume the order MainMenu.getOptionsData returns.
    Configuration configuration =
        Configuration.findById(Configuration.class, UserPreferenceUtility.getConfigurationId(this));
    mainMenuListAdapter = new MainMenuListAdapter(this, R.layout.main_menu_item_list,
        MainMenu.getOptionsData(configuration));

    mainMenuListView.setAdapter(mainMenuListAdapter);
  }

  private void setupDrawerLayout() {
    mainMenuDrawerLayout = findViewById(R.id.mainMenuDrawerLayout);
    // The list was found in setupMenuListAdapter; when it is missing, no item listener is
    // attached.
    if (mainMenuListView != null) setupMenuListView(mainMenuListView);
  }

  private void setupMenuListView(ListView mainMenuListView) {
    mainMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each position opens a fixed screen and then closes the drawer. Position 4 is this
        // screen, so it only closes the drawer, and positions above 10 do nothing.
        if (position == 0) {
          goToHome(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 1) {
          goToEscapedActivity(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 2) {
          goToSearchActivity(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 3) {
          goToPendingBalanceActivity(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 4) {
          // Already on the assistance screen
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 5) {
          goToPrinterActivity(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 6) {
          goToConfiguration(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 7) {
          goToReport(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 8) {
          goToSubscription(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 9) {
          goToQrCharge(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (position == 10) {
          goToFastEntry(AssistanceActivity.this);
          mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        }
      }
    });
  }

  private void setupOnClickListener() {
    assistancePaperMessageButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // A new Message per click keeps text from an earlier manual message out of the preset
        // request.
        message = new Message();
        message.setTitle("Solicitud de Papel");
        message.setMessage("El operador solicita papel para su terminal, comunicarse a la brevedad.");
        submitMessage();
      }
    });

    assistancePrintButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        message = new Message();
        message.setTitle("Problemas con Impresora");
        message.setMessage("El operador presenta problemas técnicos con la impresora, comunicarse a la brevedad.");
        submitMessage();
      }
    });

    assistanceDevicesButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        message = new Message();
        message.setTitle("Problemas con dispositivos");
        message.setMessage("El operador presenta problemas técnicos con el dispositivo, comunicarse a la brevedad.");
        submitMessage();
      }
    });

    assistanceManualMessageButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        setupDialogMessage();
      }
    });

    // The footer acts as a logout button; the drawer is closed first, then logout runs.
    mainMenuFooterRelativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        mainMenuDrawerLayout.closeDrawer(GravityCompat.START);
        logout();
      }
    });

  }

  private void setupDialogMessage(){
    // Setting the layout on every open inflates fresh views, so the fields start empty and the
    // views and send listener are looked up and bound again.
    dialogMessage.setContentView(R.layout.dialog_manual_message);
    dialogMessage.setTitle("Mensaje Manual");

    manualMessageSubjectEditText = dialogMessage.findViewById(R.id.manualMessageSubjectEditText);
    manualMessageEditText = dialogMessage.findViewById(R.id.manualMessageEditText);

    manualMessageSendButton = dialogMessage.findViewById(R.id.manualMessageSendButton);
    manualMessageSendButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        message = new Message();

        // getText().toString() yields the typed text, which attemptMessage checks for emptiness;
        // text made only of spaces is not empty and passes.
        message.setTitle(manualMessageSubjectEditText.getText().toString());
        message.setMessage(manualMessageEditText.getText().toString());

        attemptMessage();
      }
    });

    dialogMessage.show();
  }

  private void attemptMessage() {
    // Clears errors left by an earlier attempt so that only the current problems show.
    manualMessageSubjectEditText.setError(null);
    manualMessageEditText.setError(null);

    boolean cancel = false;
    View focusView = null;

    // Both fields are checked before deciding. When both are empty, both get errors and focus goes
    // to the body field, because the second check overwrites focusView.
    if (message.getTitle().isEmpty()) {
      manualMessageSubjectEditText.setError("Debe ingresar un titulo.");
      focusView = manualMessageSubjectEditText;
      cancel = true;
    }

    if (message.getMessage().isEmpty()) {
      manualMessageEditText.setError("Debe ingresar un mensaje.");
      focusView = manualMessageEditText;
      cancel = true;
    }

    if (cancel) {
      focusView.requestFocus();
    } else submitMessage();
  }

  /**
   * Used by the preset buttons and by validated manual messages; it sends the current value of the
   * message field.
   */
  private void submitMessage() {
    assistanceProgressDialog.setMessage("Enviando Mensaje...");
    assistanceProgressDialog.show();

    WebService webService = new WebService();

    // Retrofit runs the request in the background, and the callbacks come back on the main thread,
    // so they can touch views and dialogs directly.
    webService.createEndPoint()
        .sendMessage(UserPreferenceUtility.getSingleAccessToken(this),
            TelephoneUtility.getDeviceId(this), message)
        .enqueue(new Callback<Message>() {
          @Override
          public void onResponse(@NonNull Call<Message> call, @NonNull Response<Message> response) {
            // Success dismisses the manual dialog even when a preset button started the send;
            // dismissing a dialog that is not showing has no effect.
            if (response.isSuccessful()) {
              Toast.makeText(AssistanceActivity.this, "Mensaje Enviado", Toast.LENGTH_SHORT).show();
              dialogMessage.dismiss();
              assistanceProgressDialog.dismiss();
            } else if (response.code() == 401) {
              authorizedOrLogout(response.code(), AssistanceActivity.this);
            } else {
              // Any other error status shows the message that ErrorUtility extracts from the error
              // response.
              createEmptyDialog(AssistanceActivity.this, ErrorUtility.parseError(response).getMessage()).show();
              assistanceProgressDialog.dismiss();
            }
          }

          @Override
          public void onFailure(@NonNull Call<Message> call, @NonNull Throwable throwable) {
            // Network or conversion failures never reach onResponse; the throwable's localized
            // message is shown instead.
            createEmptyDialog(AssistanceActivity.this, throwable.getLocalizedMessage()).show();
            assistanceProgressDialog.dismiss();
          }
        });
  }
}
