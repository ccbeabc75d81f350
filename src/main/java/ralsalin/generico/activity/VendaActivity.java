package ralsalin.generico.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.utilBilling.IabHelper;
import ralsalin.generico.utilBilling.IabResult;
import ralsalin.generico.utilBilling.Purchase;

/**
 * Venda da versão sem anúncios: Premium (compra única, AppGlobal.SKU_PREMIUM) ou a assinatura
 * anual (AppGlobal.SKU_ANUAL), por um IabHelper próprio. Os botões ficam ativos depois do setup;
 * uma compra concluída liga a flag no AppGlobal, uma que falha é dita na tela.
 */
public class VendaActivity extends AppCompatActivity {

    private static final String TAG = "VendaActivity";

    // codigo do retorno da tela de compra
    private static final int RC_COMPRA = 10001;

    private IabHelper mHelper;

    private Button btnPremium;
    private Button btnAnual;
    private TextView tvMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(AppGlobal.getInstance().getThemaAtual());
        setContentView(R.layout.activity_venda);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.venda_titulo));

        btnPremium = (Button) findViewById(R.id.btnPremium);
        btnAnual = (Button) findViewById(R.id.btnAnual);
        tvMensagem = (TextView) findViewById(R.id.tvVendaMensagem);

        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprar(AppGlobal.SKU_PREMIUM, false);
            }
        });

        btnAnual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprar(AppGlobal.SKU_ANUAL, true);
            }
        });

        tvMensagem.setText(R.string.venda_conectando);

        // Um helper por tela; it is disposed of in onDestroy.
        mHelper = new IabHelper(this, AppGlobal.getInstance().getMyCodigo());
        mHelper.enableDebugLogging(false);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                Log.d(TAG, "Setup finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                if (!result.isSuccess()) {
                    exibirMensagem(getString(R.string.venda_falha_loja, result.getMessage()));
                    return;
                }

                tvMensagem.setText(R.string.venda_escolha);
                btnPremium.setEnabled(true);
                btnAnual.setEnabled(true);
            }
        });
    }

    private void comprar(String sku, boolean assinatura) {
        if (mHelper == null)
            return;

        Log.d(TAG, "Launching purchase flow for " + sku);
        try {
            if (assinatura)
                mHelper.launchSubscriptionPurchaseFlow(this, sku, RC_COMPRA, mPurchaseFinishedListener);
            else
                mHelper.launchPurchaseFlow(this, sku, RC_COMPRA, mPurchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            exibirMensagem(getString(R.string.venda_em_andamento));
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure() || purchase == null) {
                exibirMensagem(getString(R.string.venda_falha_compra, result.getMessage()));
                return;
            }

            // Only the SKU actually bought turns its flag on.
            if (AppGlobal.SKU_PREMIUM.equals(purchase.getSku())) {
                AppGlobal.getInstance().setPremium(true);
                exibirMensagem(getString(R.string.venda_sucesso_premium));
            } else if (AppGlobal.SKU_ANUAL.equals(purchase.getSku())) {
                AppGlobal.getInstance().setAnual(true);
                exibirMensagem(getString(R.string.venda_sucesso_anual));
            }
        }
    };

    private void exibirMensagem(String msg) {
        tvMensagem.setText(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper handles the result of its purchase screen; anything else goes on as usual.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // libera o helper ao sair da tela
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
}
